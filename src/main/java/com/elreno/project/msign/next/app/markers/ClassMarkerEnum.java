/*
 * Lists optional feature modules, each as a marker class name, the package holding its servlets,
 * and an optional tray pop-up item. At startup MSignNextApp loads each marker class with
 * Class.forName and hands the package to the web server only when that class is found, so absent
 * modules are skipped.
 */
package com.elreno.project.msign.next.app.markers;

import com.elreno.project.msign.next.app.menus.GeneralPopUpMenu;
import com.elreno.project.msign.next.app.menus.SignTestPopUpMenuItem;

public enum ClassMarkerEnum {

    CLASS_MARKER_FOR_INFO("com.elreno.project.msign.next.common.web.marker.InfoWebMarkerClass",
            "com.elreno.project.msign.next.common.web.servlets",
            null),

    /**
     * Only this entry carries a pop-up item, and the others hold null, so callers of getPopUpMenu
     * must handle null. The item is built once, when the enum class initializes.
     */
    CLASS_MARKER_FOR_SIGN("com.elreno.project.msign.next.sign.web.marker.SignWebMarkerClass",
            "com.elreno.project.msign.next.sign.web.servlets",
            new SignTestPopUpMenuItem()),

    CLASS_MARKER_FOR_EXTRACTOR("com.elreno.project.msign.next.extractor.web.marker.ExtractorWebMarkerClass",
            "com.elreno.project.msign.next.extractor.web.servlets",
            null),

    CLASS_MARKER_FOR_DECIPHER("com.elreno.project.msign.next.decipher.marker.DecipherMarkerClass",
            "com.elreno.project.msign.next.decipher.servlets",
            null);

    private final String className;

    private final String packageName;

    private final GeneralPopUpMenu popUpMenu;

    ClassMarkerEnum(String className, String packageName, GeneralPopUpMenu popUpMenu) {
        this.className = className;
        this.packageName = packageName;
        this.popUpMenu = popUpMenu;
    }

    public String getClassName() {
        return className;
    }

    public String getPackageName() {
        return packageName;
    }

    public GeneralPopUpMenu getPopUpMenu() {
        return popUpMenu;
    }
}
