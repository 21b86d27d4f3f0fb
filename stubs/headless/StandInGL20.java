// Stand-in for the GPU's OpenGL ES 2.0 (libGDX's GL20), which the headless backend does not have:
// the renderer is not rebuilt here. It hands out object ids, answers shader compile and program link
// status as done, and draws nothing. The start sets it as Gdx.gl / Gdx.gl20.
package headless;

import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInGL20 {
    private StandInGL20() {
    }

    public static GL20 create() {
        final AtomicInteger ids = new AtomicInteger();
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[]{GL20.class},
            (proxy, method, args) -> {
                String name = method.getName();
                // One counter serves every object kind, so ids start at 1 and never repeat across
                // buffers, textures, shaders or programs.
                if (name.startsWith("glGen") && (args == null || args.length == 0)) {
                    return ids.incrementAndGet();
                }
                if (name.startsWith("glGen") && args != null && args[args.length - 1] instanceof IntBuffer) {
                    IntBuffer out = (IntBuffer) args[args.length - 1];
                    while (out.hasRemaining()) {
                        out.put(ids.incrementAndGet());
                    }
                    return null;
                }
                if (name.equals("glCreateShader") || name.equals("glCreateProgram")) {
                    return ids.incrementAndGet();
                }
                if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv")
                    || name.equals("glGetIntegerv")) && args[args.length - 1] instanceof IntBuffer) {
                    IntBuffer out = (IntBuffer) args[args.length - 1];
                    int pname = (Integer) args[args.length - 2];
                    boolean done = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS;
                    // glGetIntegerv writes 4096 whatever is asked; the shader and program queries
                    // give 1 only for compile and link status, else 0.
                    out.put(out.position(), name.equals("glGetIntegerv") ? 4096 : done ? 1 : 0);
                    return null;
                }
                if (name.equals("glGetString")) {
                    return "stand-in";
                }
                if (name.equals("glGetShaderInfoLog") || name.equals("glGetProgramInfoLog")) {
                    return "";
                }
                if (name.equals("toString")) {
                    return "StandInGL20";
                }
                if (name.equals("hashCode")) {
                    return System.identityHashCode(proxy);
                }
                if (name.equals("equals")) {
                    return proxy == args[0];
                }
                Class<?> type = method.getReturnType();
                if (type == boolean.class) {
                    return false;
                }
                if (type == int.class) {
                    return 0;
                }
                if (type == float.class) {
                    return 0f;
                }
                return null;
            });
    }
}
