package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

/**
 * Stand-in for the scanner's options, passed to CaptureActivity under "zxingConfig". The
 * stand-in scanner has no camera, so the options are only carried.
 */
public class ZxingConfig implements Serializable {
    private boolean showAlbum;
    private boolean playBeep;
    private boolean shake;
    private boolean decodeBarCode;
    private boolean openFlashLight;
    private boolean fullScreenScan;

    public void setShowAlbum(boolean showAlbum) {
        this.showAlbum = showAlbum;
    }

    public void setPlayBeep(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public void setShake(boolean shake) {
        this.shake = shake;
    }

    public void setDecodeBarCode(boolean decodeBarCode) {
        this.decodeBarCode = decodeBarCode;
    }

    public void setOpenFlashLight(boolean openFlashLight) {
        this.openFlashLight = openFlashLight;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }
}
