// Stand-in for the CyberLink DLNA engine (com.charonchui.cyberlink), which no registry serves:
// the AVTransport commands sent to a renderer. With no UPnP network here, each device keeps its
// transport state in memory (PLAYING / PAUSED_PLAYBACK / STOPPED) and its position runs with the clock;
// the media duration is not known ("NOT_IMPLEMENTED", as a renderer without the query answers).
package com.charonchui.cyberlink.engine;

import org.cybergarage.upnp.Device;

import java.util.HashMap;
import java.util.Map;

public class MultiPointController {

    private static class Transport {
        String uri;
        String state = "STOPPED";
        long positionMs;
        long startedAt;
    }

    private static final Map<String, Transport> transports = new HashMap<>();

    private static Transport transport(Device device) {
        synchronized (transports) {
            Transport t = transports.get(device.getUDN());
            if (t == null) {
                t = new Transport();
                transports.put(device.getUDN(), t);
            }
            return t;
        }
    }

    private static long position(Transport t) {
        return "PLAYING".equals(t.state) ? t.positionMs + System.currentTimeMillis() - t.startedAt : t.positionMs;
    }

    public boolean play(Device device, String path) {
        if (device == null || path == null) {
            return false;
        }
        Transport t = transport(device);
        t.uri = path;
        t.positionMs = 0;
        t.startedAt = System.currentTimeMillis();
        t.state = "PLAYING";
        return true;
    }

    /** Resumes the paused media. */
    public boolean play(Device device) {
        if (device == null) {
            return false;
        }
        Transport t = transport(device);
        if (t.uri == null) {
            return false;
        }
        if (!"PLAYING".equals(t.state)) {
            t.startedAt = System.currentTimeMillis();
            t.state = "PLAYING";
        }
        return true;
    }

    public boolean pause(Device device) {
        if (device == null) {
            return false;
        }
        Transport t = transport(device);
        t.positionMs = position(t);
        t.state = "PAUSED_PLAYBACK";
        return true;
    }

    public boolean stop(Device device) {
        if (device == null) {
            return false;
        }
        Transport t = transport(device);
        t.positionMs = 0;
        t.state = "STOPPED";
        return true;
    }

    /** @param targetPosition hh:mm:ss */
    public boolean seek(Device device, String targetPosition) {
        if (device == null || targetPosition == null) {
            return false;
        }
        String[] p = targetPosition.split(":");
        long s = 0;
        try {
            for (String part : p) {
                s = s * 60 + Long.parseLong(part.trim());
            }
        } catch (NumberFormatException e) {
            return false;
        }
        Transport t = transport(device);
        t.positionMs = s * 1000;
        t.startedAt = System.currentTimeMillis();
        return true;
    }

    public String getTransportState(Device device) {
        return device == null ? null : transport(device).state;
    }

    /** @return the position as hh:mm:ss */
    public String getPositionInfo(Device device) {
        if (device == null) {
            return null;
        }
        long s = position(transport(device)) / 1000;
        return String.format("%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
    }

    public String getMediaDuration(Device device) {
        return "NOT_IMPLEMENTED";
    }
}
