// Stand-in for the SuperKotlin picture viewer's PictureConfig: what ImagePagerActivity shows.
package com.SuperKotlin.pictureviewer;

import java.io.Serializable;
import java.util.ArrayList;

public class PictureConfig implements Serializable {

    ArrayList<String> listData = new ArrayList<String>();
    int position;
    String downloadPath = "pictureviewer";
    boolean isShowNumber = true;
    boolean needDownload;

    public static class Builder {

        private final PictureConfig config = new PictureConfig();

        public Builder setListData(ArrayList<String> listData) {
            config.listData = listData;
            return this;
        }

        public Builder setPosition(int position) {
            config.position = position;
            return this;
        }

        /** The folder (under external storage) the save button writes to. */
        public Builder setDownloadPath(String downloadPath) {
            config.downloadPath = downloadPath;
            return this;
        }

        public Builder setIsShowNumber(boolean isShowNumber) {
            config.isShowNumber = isShowNumber;
            return this;
        }

        public Builder needDownload(boolean needDownload) {
            config.needDownload = needDownload;
            return this;
        }

        public PictureConfig build() {
            return config;
        }
    }
}
