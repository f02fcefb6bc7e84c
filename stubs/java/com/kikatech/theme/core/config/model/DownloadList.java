// Stand-in for the keyboard SDK's model (com.kikatech.theme), which no registry serves: the theme
// server's list of keyboards to download, in the order they are preferred.
package com.kikatech.theme.core.config.model;

import java.util.List;

public class DownloadList {
    public List<Keyboard> downloadList;

    public static class Keyboard {
        public String pkgName;
    }
}
