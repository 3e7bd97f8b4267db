/*
 * Maps each FileType ordinal to a case number from 1 to 8 so a switch can branch on file type. The
 * array has one slot per constant, and unlisted types such as UNKNOWN, JAVA_CLASS and FONT keep 0.
 * Each NoSuchFieldError catch lets the table still build if that constant is absent at run time.
 */
package com.zalvolin.ibintegrator.objc;

final class FileTypeSwitchMap {
    static final int[] caseNumbers = new int[FileType.values().length];

    static {
        try {
            caseNumbers[FileType.STORYBOARD.ordinal()] = 1;
        } catch (NoSuchFieldError ignore) { }
        try {
            caseNumbers[FileType.XIB.ordinal()] = 2;
        } catch (NoSuchFieldError ignore) { }
        try {
            caseNumbers[FileType.OBJC_HEADER.ordinal()] = 3;
        } catch (NoSuchFieldError ignore) { }
        try {
            caseNumbers[FileType.OBJC_IMP.ordinal()] = 4;
        } catch (NoSuchFieldError ignore) { }
        try {
            caseNumbers[FileType.IMAGE.ordinal()] = 5;
        } catch (NoSuchFieldError ignore) { }
        try {
            caseNumbers[FileType.ASSET_CATALOG.ordinal()] = 6;
        } catch (NoSuchFieldError ignore) { }
        try {
            caseNumbers[FileType.STRINGS.ordinal()] = 7;
        } catch (NoSuchFieldError ignore) { }
        try {
            caseNumbers[FileType.PLIST.ordinal()] = 8;
        } catch (NoSuchFieldError ignore) { }
    }
}
