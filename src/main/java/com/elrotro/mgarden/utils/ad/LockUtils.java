/*
 * Keeps 200-cell lock data per user and class type as bit arrays of 25 bytes, one bit per cell,
 * with bit 0 the lowest bit of byte 0, and turns it into a LockState per cell. The arrays are
 * stored in the libGDX "lock" preferences, under the class type name plus uid and under that key
 * plus "handleLockInfo", encoded to strings with AudioEncoder; they can also be posted to the
 * server in the background. buildLockStates picks the source: lock bytes cached in ClassCache win
 * outright; otherwise it merges server progress from buildLockStateMap with both preference arrays
 * and fills the gaps with inferLockState, which looks back along cells already built. The
 * preference loaders return all zeros while the sp_parent_lock setting is off.
 */
package com.elrotro.mgarden.utils.ad;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.Array;
import com.elrotro.mgarden.utils.AudioEncoder;
import com.elrotro.mgarden.utils.netutils.NetAction;
import com.elrotro.mgarden.utils.netutils.NetResult;
import com.elrotro.mgarden.utils.netutils.UserInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 课程锁信息的读写与锁状态的计算
 */
public class LockUtils {
    //-----------------------------------基础方法-------------------------------------------//

    /**
     * 给指定的位写值--通过位操作
     *
     * @param source 原始的数据
     * @param pos    待修改的位--从0开始
     * @param value  0清除该位，其它值置位
     */
    public static byte[] writeBit(byte[] source, int pos, int value) {
        // Bit pos lives in byte pos / 8 at bit pos % 8, counted from the lowest bit; e.g. pos 10
        // is byte 1 with mask 1 << 2 = 4. The array is changed in place and the same reference
        // returned; a pos past the end throws ArrayIndexOutOfBoundsException.
        if (value == 0) {
            // Clearing ANDs with the inverted mask; for pos % 8 == 7 the cast mask is -128 and its
            // inverse 127, so only the top bit is dropped.
            source[pos / 8] &= (~((byte) (1 << (pos % 8))));
        } else {
            source[pos / 8] |= ((byte) (1 << (pos % 8)));
        }
        return source;
    }

    /**
     * 取指定位的值
     */
    public static boolean testBit(byte[] source, int pos) {
        // Unlike writeBit, a position past the array end reads as false instead of throwing, so a
        // shorter array acts as if padded with clear bits.
        return pos / 8 < source.length && 0 != (source[pos / 8] & (1 << (pos % 8)));
    }

    public static byte[] loadHandleLockInfo(Application app, ClassCache.ClassType classType, String uid) {
        // A missing app or uid yields 25 zero bytes, i.e. 200 clear bits, one per cell.
        if (app == null || uid == null || uid.length() == 0) return new byte[25];
        Preferences preferences = app.getPreferences("lock");
        // Stored manual-lock bits are used only while sp_parent_lock is on; otherwise zeros come
        // back even if a value was saved.
        if (preferences.contains(classType.name() + uid + "handleLockInfo") &&
                PreferenceStore.getSettingsPreferences().getBoolean("sp_parent_lock", false)
                ) { //若是家长锁上锁了，就从本地取手动锁
            byte[] decode = AudioEncoder.getDecoder().decode(preferences.getString(classType.name() + uid + "handleLockInfo"));
            // copyOf pads a shorter decoded array with zeros or cuts a longer one, so callers
            // always get exactly 25 bytes.
            return Arrays.copyOf(decode, 25);
        } else {
            return new byte[25];
        }
    }

    public static void saveHandleLockInfo(Application app, ClassCache.ClassType classType, String uid, byte[] lockArray) {
        // Writes under the same key loadHandleLockInfo reads, whatever the parent-lock setting;
        // flush makes the write persistent.
        if (app == null || uid == null || uid.length() == 0) return;
        Preferences preferences = app.getPreferences("lock");
        preferences.putString(classType.name() + uid + "handleLockInfo", AudioEncoder.getEncoder().encode(lockArray));
        preferences.flush();
    }


    /**
     * 取家长锁信息：本地存的优先，其次是ClassCache里的
     */
    public static byte[] loadLockInfo(Application app, ClassCache.ClassType classType, String uid) {
        if (app == null || uid == null || uid.length() == 0) return new byte[25];
        if (!PreferenceStore.getSettingsPreferences().getBoolean("sp_parent_lock", false))
            return new byte[25]; //若是没开家长锁，里面所有都是0
        Preferences preferences = app.getPreferences("lock");
        if (preferences.contains(classType.name() + uid)) { //若是本地存了，就用本地的
            byte[] decode = AudioEncoder.getDecoder().decode(preferences.getString(classType.name() + uid));
            return Arrays.copyOf(decode, 25);
        } else if (ClassCache.getInstance().getClassLockInfo() != null && ClassCache.getInstance().getClassLockInfo().length() != 0) {
            byte[] decode = AudioEncoder.getDecoder().decode(ClassCache.getInstance().getClassLockInfo());
            return Arrays.copyOf(decode, 25);
        } else { //都没有时返回全0
            return new byte[25];
        }
    }

    /**
     * 解码ClassCache里的锁信息，没有时返回null
     */
    public static byte[] loadLockBytes(ClassCache.ClassType classType, String uid) {
        String lockInfo = ClassCache.getLockInfo(classType, uid);
        // A blank or absent cache entry gives null rather than zeros; buildLockStates uses that
        // null to choose its preference-based path.
        if (lockInfo == null || lockInfo.trim().length() == 0) return null;
        byte[] decode = AudioEncoder.getDecoder().decode(lockInfo);
        return Arrays.copyOf(decode, 25);
    }

    /**
     * 无论是否打开家长锁，都进行保存
     *
     * @param lockArray 每一位对应一格
     */
    public static void saveLockInfo(Application app, ClassCache.ClassType classType, String uid, byte[] lockArray) {
        if (app == null || uid == null || uid.length() == 0) return;
        Preferences preferences = app.getPreferences("lock");
        // Uses the same key that loadLockInfo and hasLockInfo check; the encoded string is also
        // printed to standard output.
        preferences.putString(classType.name() + uid, AudioEncoder.getEncoder().encode(lockArray));
        preferences.flush();
        System.out.println("saveLockToPreferences--->" + classType + "  " + AudioEncoder.getEncoder().encode(lockArray));
    }

    public static boolean hasLockInfo(Application app, ClassCache.ClassType classType, String uid) {
        if (app == null || uid == null || uid.length() == 0) return false;
        Preferences preferences = app.getPreferences("lock");
        // Only checks that the key exists, ignoring the parent-lock setting and whether the stored
        // string decodes.
        if (preferences.contains(classType.name() + uid)) {
            return true;
        }
        return false;
    }


    public static byte[] decodeLockInfo(String lockorunlock) {
        // No padding to 25 bytes here, unlike the load methods; testBit treats bits past the end
        // as clear.
        byte[] bArr = AudioEncoder.getDecoder().decode(lockorunlock);
        return bArr;
    }

    public static String encodeLockInfo(byte[] lockInfo) {
        return AudioEncoder.getEncoder().encode(lockInfo);
    }

    /**
     * 将锁上传到服务器
     */
    public static void uploadLockInfo(byte[] lockInfo, ClassCache.ClassType typeParse) {
        // Credentials come from user preferences and are sent as empty strings when absent.
        String uid = PreferenceStore.getUserPreferences().getString("uid", "");
        String token = PreferenceStore.getUserPreferences().getString("token", "");
        Map<String, String> param = new HashMap<String, String>();
        param.put("uid", uid);
        param.put("token", token);
        param.put("class_type", String.valueOf(typeParse.typeId));
        param.put("lock_info", LockUtils.encodeLockInfo(lockInfo));
        // The post runs in the background and the callback ignores the result, so a failure is not
        // reported to the caller.
        NetAction.doPostBackground("myt_market/userAction_updateClassLockInfo.do", param, new NetAction.Callback<NetResult>() {
            @Override
            public void success(NetResult result) {
            }
        });
    }

    /**
     * 每一格的锁状态
     */
    public static enum LockState {
        /**
         * 已解锁
         */
        UNLOCK,

        /**
         * 家长锁
         */
        PARENTS_LOCK,

        /**
         * 默认状态
         */
        NATURE_LOCK,

        /**
         * 可进入但未完成
         */
        HALF_LOCK,

    }

    /**
     * 计算200格的锁状态
     */
    public static Array<LockUtils.LockState> buildLockStates(Application app, Map<String, List<Map<String, String>>> allInfoMap, ClassCache.ClassType classType) {
        // Exactly 200 states are added in cell order, index 0 first; inferLockState reads earlier
        // entries, so this order matters.
        Array<LockUtils.LockState> lockStateArray = new Array<LockUtils.LockState>(200);

        byte[] lockBytes = LockUtils.loadLockBytes(classType, UserInfo.get().getUid());
        // When ClassCache holds lock bytes for the current user they alone decide: a set bit is
        // UNLOCK, a clear bit NATURE_LOCK, and server progress and preference bits are ignored.
        if (lockBytes != null) {
            for (int i = 1; i <= 200; i++) {
                int column = i - 1; // 要从0开始,
                boolean isLock = LockUtils.testBit(lockBytes, column);
                lockStateArray.add(isLock ? LockUtils.LockState.UNLOCK : LockUtils.LockState.NATURE_LOCK);
            }
        } else {
            // Without cached bytes, server progress is merged with the preference arrays; both
            // arrays are all zero while parent lock is off, so then each cell takes its progress
            // or inferred state.
            HashMap<String, LockState> lockStateMap = buildLockStateMap(allInfoMap, classType);
            byte[] localLockInfo = loadLockInfo(Gdx.app, classType, UserInfo.get().getUid());
            byte[] handleLockInfo = loadHandleLockInfo(Gdx.app, classType, UserInfo.get().getUid());

            for (int i = 1; i <= 200; i++) {
                int column = i - 1; // 要从0开始
                boolean isHandleLock = LockUtils.testBit(handleLockInfo, column);
                // Map keys are the 1-based cell number padded to three digits: i = 7 gives "007",
                // i = 42 gives "042", i = 200 gives "200".
                String key = (i < 10 ? "00" : i < 100 ? "0" : "") + i;
                LockUtils.LockState state;
                state = lockStateMap.get(key);
                if (state == null) state = LockUtils.LockState.NATURE_LOCK;
                // A set manual-lock bit overrides progress: with the local bit also set, UNLOCK
                // stays UNLOCK and any other state becomes HALF_LOCK; with the local bit clear the
                // cell is PARENTS_LOCK.
                if (isHandleLock) {
                    boolean isLocalUnLock = LockUtils.testBit(localLockInfo, column);
                    if (isLocalUnLock) {
                        state = state == LockUtils.LockState.UNLOCK ? LockUtils.LockState.UNLOCK : LockUtils.LockState.HALF_LOCK;
                    } else {
                        state = LockUtils.LockState.PARENTS_LOCK;
                    }
                } else {
                    // Cells without a manual lock that are still NATURE_LOCK, including cells with
                    // no progress entry, are inferred from the cells before them.
                    if (state == LockUtils.LockState.NATURE_LOCK)
                        state = inferLockState(column, lockStateArray, classType);
                }
                // Adding before the next pass makes this state visible to the next cell's
                // inference.
                lockStateArray.add(state);
            }
        }
        return lockStateArray;
    }

    /**
     * Returns HALF_LOCK for cell 0, for the first cell of the current section, or after an UNLOCK
     * cell; after HALF_LOCK or NATURE_LOCK it returns NATURE_LOCK; after PARENTS_LOCK it repeats
     * the test one cell earlier, skipping parent-locked runs. Example: states [UNLOCK,
     * PARENTS_LOCK] give index 2 HALF_LOCK via index 1. lockStateArray must already hold every
     * entry before index.
     */
    public static LockUtils.LockState inferLockState(int index, Array<LockUtils.LockState> lockStateArray, ClassCache.ClassType classType) {
        // With a section size of 12, index 12 is HALF_LOCK even when cell 11 is NATURE_LOCK; a
        // size of 0 adds nothing beyond the index 0 check.
        if (index == 0 || index == getLockSectionSize(classType) //第一格和新一段的第一格可进入
                || lockStateArray.get(index - 1) == LockUtils.LockState.UNLOCK)
            return LockUtils.LockState.HALF_LOCK;
        if (lockStateArray.get(index - 1) == LockUtils.LockState.HALF_LOCK ||
                lockStateArray.get(index - 1) == LockUtils.LockState.NATURE_LOCK) {
            return LockUtils.LockState.NATURE_LOCK;
        }
        return inferLockState(index - 1, lockStateArray, classType);
    }


    /**
     * key为班级编号的后三位
     */
    public static HashMap<String, LockUtils.LockState> buildLockStateMap(Map<String, List<Map<String, String>>> allInfoMap, ClassCache.ClassType classType) {
        // Later class entries with the same last three characters overwrite earlier ones.
        HashMap<String, LockUtils.LockState> lockStateMap = new HashMap<String, LockUtils.LockState>();
        if (allInfoMap != null) {
            List<Map<String, String>> classInfoList = allInfoMap.get("cls");
            List<Map<String, String>> classChapterInfoList = allInfoMap.get("chs");
            if (classInfoList != null) {
                for (Map<String, String> classInfo : classInfoList) {
                    String uid = classInfo.get("u_cls_id");
                    if (uid != null) {
                        // Ids starting with S01SO, in any case, are skipped before the type match.
                        if (uid.toUpperCase().startsWith("S01SO")) continue;
                        // PINYIN ids match on NP; other types match on their upper-case enum name
                        // anywhere in the id.
                        String prefix = classType == ClassCache.ClassType.PINYIN ? "NP" : classType.name().toUpperCase();
                        if (uid.toUpperCase().contains(prefix)) {
                            // The key is the id's last three characters, looked up by
                            // buildLockStates against its padded cell numbers.
                            String key = uid.substring(uid.length() - 3);
                            // A completed class is UNLOCK; otherwise NATURE_LOCK, raised to
                            // HALF_LOCK when any chapter with the same id, case ignored, is marked
                            // complete.
                            if ("1".equals(classInfo.get("u_cls_is_comp"))) {
                                lockStateMap.put(key, LockUtils.LockState.UNLOCK);
                            } else {
                                lockStateMap.put(key, LockUtils.LockState.NATURE_LOCK);
                                if (classChapterInfoList != null) for (Map<String, String> chapterInfo : classChapterInfoList) {
                                    if (uid.equalsIgnoreCase(chapterInfo.get("u_cls_id")) && "1".equalsIgnoreCase(chapterInfo.get("u_ch_is_comp"))) {
                                        lockStateMap.put(key, LockUtils.LockState.HALF_LOCK);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // 缺省，默认的解锁
        if (classType == ClassCache.ClassType.LZ) {
            int classListSize;
            classListSize = ChannelConfig.getLzClassNum();
            // For LZ, keys from "000" up to the channel's class count minus one all end as UNLOCK,
            // replacing any progress state; a count of 5 gives "000" to "004".
            for (int i = 0; i < classListSize; i++) {
                String key = (i < 10 ? "00" : i < 100 ? "0" : "") + i;
                if (!lockStateMap.containsKey(key) || LockUtils.LockState.UNLOCK != lockStateMap.get(key))
                    lockStateMap.put(key, LockUtils.LockState.UNLOCK);
            }
        } else if (classType == ClassCache.ClassType.NE) {
            int classListSize;
            classListSize = ChannelConfig.getNeClassNum();
            // NE gets the same treatment with its own class count; other types keep only the
            // progress-derived states.
            for (int i = 0; i < classListSize; i++) {
                String key = (i < 10 ? "00" : i < 100 ? "0" : "") + i;
                if (!lockStateMap.containsKey(key) || LockUtils.LockState.UNLOCK != lockStateMap.get(key))
                    lockStateMap.put(key, LockUtils.LockState.UNLOCK);
            }
        }
        return lockStateMap;
    }

    /**
     * 按当前等级返回新一段开始的格子序号，没有时返回0
     */
    public static int getLockSectionSize(ClassCache.ClassType classType) {
        // The LO level is read from settings keyed by LEVEL_KEY, type name and uid, defaulting to
        // CODE_1; FLAG_BIT_1 starts the new section at cell index 12 and FLAG_BIT_2 at 24.
        if (classType == ClassCache.ClassType.LO) {
            int level = PreferenceStore.getSettingsPreferences().getInteger(PreferenceStore.LEVEL_KEY + classType.name() + UserInfo.get().getUid(), PreferenceStore.CODE_1);
            if (PreferenceStore.FLAG_BIT_1 == level) {
                return 12;
            } else if (PreferenceStore.FLAG_BIT_2 == level) {
                return 24;
            }
        } else if (classType == ClassCache.ClassType.MA) {
            // MA defaults to CODE_11; CODE_12 through CODE_18 map in turn to 5, 10, 15, 19, 23, 28
            // and 32.
            int level = PreferenceStore.getSettingsPreferences().getInteger(PreferenceStore.LEVEL_KEY + classType.name() + UserInfo.get().getUid(), PreferenceStore.CODE_11);
            if (level == PreferenceStore.CODE_12) {
                return 5;
            } else if (level == PreferenceStore.CODE_13) {
                return 10;
            } else if (level == PreferenceStore.CODE_14) {
                return 15;
            } else if (level == PreferenceStore.CODE_15) {
                return 19;
            } else if (level == PreferenceStore.CODE_16) {
                return 23;
            } else if (level == PreferenceStore.CODE_17) {
                return 28;
            } else if (level == PreferenceStore.CODE_18) {
                return 32;
            }
        }
        // Other types and unlisted levels give 0, which inferLockState treats like the first cell.
        return 0;
    }

    /**
     * 位测试
     */
    public static void printLockBits(String[] args) {
        // Ten bytes hold 80 bits, all clear at the start.
        byte[] lockinfo = new byte[10];
        for (int i = 0; i < 10; i++) {
            System.out.println("byte: " + lockinfo[i]); // 初始是0
        }

        for (int i = 0; i < 80; i++) {
            boolean unlock = new Random().nextBoolean();
            // The random value is overwritten: only bits 1 to 4 are set, and each step prints the
            // encoding so far.
            if (i > 0 && i < 5) {
                unlock = true;
            } else {
                unlock = false;
            }
            lockinfo = writeBit(lockinfo, i, unlock ? 1 : 0);
            System.out.println(i + " == " + unlock + " # " + encodeLockInfo(lockinfo));
        }

        byte[] decodeLockInfo = decodeLockInfo("AAAAAAAAAAAAAA==");
        // Bits past the decoded length print as false through testBit.
        for (int i = 0; i < 80; i++) {
            System.out.println(i + " ==> " + testBit(decodeLockInfo, i));
        }
    }
}
