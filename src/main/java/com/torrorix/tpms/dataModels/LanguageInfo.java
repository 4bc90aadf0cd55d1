/*
 * Plain holder for a language value, its display name and a checked flag.
 */
package com.torrorix.tpms.dataModels;

public class LanguageInfo {
    public String language;
    public String name;
    public boolean checked;
}
