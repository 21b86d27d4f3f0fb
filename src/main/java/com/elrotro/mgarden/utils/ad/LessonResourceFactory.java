/*
 * Builds the download descriptor for one lesson package from its class type and server-side class
 * info, then refines it from the package's resource ID. The class type picks a category label
 * through a chain of comparisons, and the engine type from the class info is reduced to "U3D" or
 * "LIB". After construction, the last dot-separated segment of the resource ID, lowercased, is
 * matched by prefix or exact value. The match sets the class name, and for some resources the
 * product type and backward page. Any exception is printed and swallowed, and the caller receives
 * whatever was built up to that point.
 */
package com.elrotro.mgarden.utils.ad;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.elrotro.mgarden.data.DownloadResult;
import com.elrotro.mgarden.dialog.HomeStage;
import com.elrotro.mgarden.utils.netutils.ClassResult;

public final class LessonResourceFactory {
    private LessonResourceFactory() {
    }

    /**
     * Returns null when classType is null, and also when the constructor or any call on
     * classResource throws, because downloadResult is still null at that point. A null
     * classResource, for example, throws inside the try and yields null. If a later step throws,
     * the result comes back partly configured.
     */
    public static DownloadResult createResource(Stage stage, ClassResult.ClassInfo classResource, ClassCache.ClassType classType) {
        if (classType == null) {
            return null;
        }
        DownloadResult downloadResult = null;
        try {
            // The label is found by comparing classType against each listed constant in order, and
            // any constant not listed falls back to its own name(). The engine argument is "U3D"
            // only for a case-insensitive match of "U3D"; any other value, including null, becomes
            // "LIB".
            downloadResult = new DownloadResult(classType == ClassCache.ClassType.RZ ? "Chinese36"
                    : classType == ClassCache.ClassType.LZ ? "Chinese"
                    : classType == ClassCache.ClassType.PINYIN ? "Pinyin"
                    : classType == ClassCache.ClassType.MA ? "Math"
                    : classType == ClassCache.ClassType.LO ? "Logic"
                    : classType == ClassCache.ClassType.EN ? "English36"
                    : classType == ClassCache.ClassType.NE ? "English"
                    : classType == ClassCache.ClassType.PH ? "Phonics"
                    : classType == ClassCache.ClassType.EE ? "SpeakingEnglish"
                    : classType == ClassCache.ClassType.HI ? "History"
                    : classType == ClassCache.ClassType.SE ? "Science"
                    : classType == ClassCache.ClassType.GE ? "Geography"
                    : classType == ClassCache.ClassType.CH ? "Sinology"
                    : classType == ClassCache.ClassType.LI ? "Habit"
                    : classType == ClassCache.ClassType.XZ ? "DepictChinese"
                    : classType == ClassCache.ClassType.HH ? "DepictPainting"
                    : classType == ClassCache.ClassType.ZM ? "DepictLetter"
                    : classType == ClassCache.ClassType.NM ? "DepictNum"
                    : classType == ClassCache.ClassType.PZ ? "DepictPractice"
                    : classType == ClassCache.ClassType.EA ? "ExperienceZone"
                    : classType == ClassCache.ClassType.EGZH ? "SongChinese"
                    : classType == ClassCache.ClassType.EGEN ? "SongEnglish"
                    : classType == ClassCache.ClassType.ED ? "PicBookEnglish"
                    : classType == ClassCache.ClassType.RD ? "PicBookChineseL1"
                    : classType == ClassCache.ClassType.YB ? "PicBookChineseL2"
                    : classType == ClassCache.ClassType.PM ? "SongPinyin" : classType.name(), classResource.getClassResType(),

                    "Lesson", classResource.getPkg_name(), "U3D".equalsIgnoreCase(classResource.getClassGameEngineType()) ? "U3D" : "LIB",
                    classResource.getPkg_name(), classResource.getZip_url());

            // 在首页舞台中打开时，返回键返回 Home
            if (stage != null && stage instanceof HomeStage) {
                // Several resource-specific branches below set their own backward page and
                // overwrite this "Home" value.
                downloadResult.setBackwardPage("Home");
            }

            // With a null or empty resource ID, none of the refinement below runs, and product
            // type and class name stay as the constructor left them.
            String resID = downloadResult.getResourceID();
            if (resID != null && resID.length() > 0) {
                // The dot is escaped because split takes a regular expression. For example,
                // "a.b.L00LZ061" yields rawResID "l00lz061", and an ID without dots is used whole.
                String[] resIDs = resID.split("\\.");
                String rawResID = resIDs[resIDs.length - 1].toLowerCase();


                // 判断 ---- 产品类型
                if (resID.contains("common")) {
                    // This test uses the full, case-sensitive ID, not rawResID. The Video,
                    // PictureBook and Dictionary branches below overwrite this product type.
                    downloadResult.setProductType("Common");
                } else {
                    downloadResult.setProductType("Course");
                }

                // 判断 ---- 课程类型
                if (rawResID.startsWith("l00lz")) {//l00lz001

                    // The last three characters are parsed as the lesson number: 1–52 gives level
                    // 1, 53–104 level 2, and above 104 level 3. For example, l00lz061 gives 61,
                    // which is over 52 but not over 104, so the class name is "ChineseL2". A
                    // non-numeric suffix throws NumberFormatException into the outer catch,
                    // leaving the class name unset but the product type already set.
                    int temp = Integer.parseInt(rawResID.substring(rawResID.length() - 3));
                    String classLevel = temp > 52 ? (temp > 104 ? "3" : "2") : "1";

                    downloadResult.setClassName("ChineseL" + classLevel);
                } else if (rawResID.startsWith("l00ne")) { //l00ne01
                    downloadResult.setClassName("English");
                } else if (rawResID.startsWith("l00ee")) {//l00ee001
                    downloadResult.setClassName("SpeakingEnglish");
                } else if (rawResID.startsWith("l00ph")) {//l00ph001
                    downloadResult.setClassName("Phonics");
                } else if (rawResID.startsWith("l00np")) {//l00np001
                    downloadResult.setClassName("Pinyin");
                } else if (rawResID.startsWith("l00ch")) {//l00ch001
                    downloadResult.setClassName("Sinology");
                } else if (rawResID.startsWith("l00li")) {//l00li001
                    downloadResult.setClassName("Habit");
                } else if (rawResID.startsWith("l00se")) {//l00se001
                    downloadResult.setClassName("Science");
                } else if (rawResID.startsWith("l00ge")) {//l00ge001
                    downloadResult.setClassName("Geography");
                } else if (rawResID.startsWith("l00hi")) {//l00hi001
                    downloadResult.setClassName("History");
                } else if (rawResID.startsWith("l00xz")) {//l00xz001
                    downloadResult.setClassName("DepictChinese");
                } else if (rawResID.startsWith("l00hh")) {//l00hh001
                    downloadResult.setClassName("DepictPainting");
                } else if (rawResID.startsWith("l00nm")) {//l00nm001
                    downloadResult.setClassName("DepictNum");
                } else if (rawResID.startsWith("l00zm")) {//l00zm001
                    downloadResult.setClassName("DepictLetter");
                }
                // 兒歌
                else if (rawResID.startsWith("s01soen")) {
                    // Song resources are classed as video regardless of the "common" check above.
                    downloadResult.setClassName("SongEnglish");
                    downloadResult.setProductType("Video");

                } else if (rawResID.startsWith("s01sozh")) {
                    downloadResult.setClassName("SongChinese");
                    downloadResult.setProductType("Video");

                } else if (rawResID.startsWith("l00rd")) {
                    // Both picture-book prefixes override the product type to "PictureBook".
                    downloadResult.setClassName("PicBookChineseL1");
                    downloadResult.setProductType("PictureBook");

                } else if (rawResID.startsWith("l00yb")) {
                    downloadResult.setClassName("PicBookChineseL2");
                    downloadResult.setProductType("PictureBook");
                } else if (rawResID.startsWith("l00ma")) {
                    // Math levels are bands of the three-digit suffix: up to 5 is L1, up to 10 L2,
                    // up to 15 L3, up to 19 L4, up to 23 L5, up to 28 L6, up to 32 L7, and
                    // anything higher L8. For example, l00ma021 gives 21, which first fits the "≤
                    // 23" test, so the class name is "MathL5".
                    int temp = Integer.parseInt(rawResID.substring(rawResID.length() - 3));
                    String classLevelMa = null;
                    if (temp <= 5) {
                        classLevelMa = "1";
                    } else if (temp <= 10) {
                        classLevelMa = "2";
                    } else if (temp <= 15) {
                        classLevelMa = "3";
                    } else if (temp <= 19) {
                        classLevelMa = "4";
                    } else if (temp <= 23) {
                        classLevelMa = "5";
                    } else if (temp <= 28) {
                        classLevelMa = "6";
                    } else if (temp <= 32) {
                        classLevelMa = "7";
                    } else {
                        classLevelMa = "8";
                    }
                    downloadResult.setClassName("MathL" + classLevelMa);
                } else if (rawResID.startsWith("l00lo")) {
                    // Logic uses three bands of twelve: l00lo013 gives 13, which fails "≤ 12" but
                    // passes "≤ 24", so the class name is "LogicL2". Anything above 24 is
                    // "LogicL3".
                    int temp = Integer.parseInt(rawResID.substring(rawResID.length() - 3));
                    String classLevelLo = null;
                    if (temp <= 12) {
                        classLevelLo = "1";
                    } else if (temp <= 24) {
                        classLevelLo = "2";
                    } else {
                        classLevelLo = "3";
                    }
                    downloadResult.setClassName("LogicL" + classLevelLo);
                } else if (rawResID.equals("l00rm001")) {//l00rm001
                    downloadResult.setBackwardPage("ChineseGroupHome");
                    downloadResult.setClassName("DictionaryCChinese");
                    downloadResult.setProductType("Dictionary");
                } else if (rawResID.equals("l00em001")) {//l00em001
                    downloadResult.setBackwardPage("EnglishGroupHome");
                    downloadResult.setClassName("DictionaryEnglish");
                    downloadResult.setProductType("Dictionary");
                } else if (rawResID.equals("l00hm001")) {
                    // Review resources change only the class name and backward page, so the
                    // product type stays as the "common" check set it.
                    downloadResult.setClassName("PhonicsReview");
                    downloadResult.setBackwardPage("Phonics");
                } else if (rawResID.equals("l00em002")) {
                    downloadResult.setClassName("EnglishReview");
                    downloadResult.setBackwardPage("English");
                } else if (rawResID.equals("l00pm003")) {//l00pm003
                    downloadResult.setBackwardPage("PinYinGroupHome");
                    downloadResult.setClassName("DictionaryPinYin");
                    downloadResult.setProductType("Dictionary");
                } else if (rawResID.startsWith("l00ed")) {
                    downloadResult.setClassName("PicBookEnglish");
                    downloadResult.setProductType("PictureBook");
                } else if (rawResID.equals("l00pm001")) {
                    //l00pm001  l00pm003
                    downloadResult.setBackwardPage("PinYinGroupHome");
                    // Only l00pm001 and l00pm003 are recognised; any other l00pm ID gets no class
                    // name here.
                    downloadResult.setClassName("SongPinyin");
                } else if (rawResID.startsWith("l00pz")){
                    downloadResult.setClassName("DepictPractice");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return downloadResult;
    }
}
