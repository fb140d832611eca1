/*
 * Checked exception that carries only a message, which BioUtil.downloadFile throws for every
 * failed download.
 */
package com.baidu.chuangyi.flash.download;

/**
 * 素材下载异常
 */
public class DownloadException extends Exception {

    private static final long serialVersionUID = -4529372715404566843L;

    public DownloadException(String message){
        super(message);
    }

}
