package com.melleria.sefirathaomer.model;

/**
 * One entry of the other apps list: its shown name, description and image, and the package name
 * that its store link is built from.
 */
public class AppModel {
    public String name;
    public String desc;
    public int imgResId;
    public String appPackageName;

    public String getAppPackageName() {
        return appPackageName;
    }
}
