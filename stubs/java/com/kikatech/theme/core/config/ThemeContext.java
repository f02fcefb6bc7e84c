// Stand-in for the keyboard SDK (com.kikatech.theme), which no registry serves: the content
// flags the app declares at start. Nothing in this program reads them back, so none is kept.
package com.kikatech.theme.core.config;

public class ThemeContext {

    public static void setTHEME(boolean value) {
    }

    public static void setEMOJI(boolean value) {
    }

    public static void setSOUND(boolean value) {
    }

    public static void setSTICKER(boolean value) {
    }

    public static void setKikaOrPro(boolean value) {
    }

    public static void setSuperTheme(boolean value) {
    }
}
