/*
 * Fixed set of numeric result codes, each with a message template whose {0}, {1} placeholders
 * fillMessage fills; FlashDecoder puts the code field into DecodeResult.
 */
package com.baidu.chuangyi.flash.decode;

public final class ResCode {

    public static final ResCode OK               = new ResCode(0, "Success.");
    public static final ResCode INVALID_PARAM    = new ResCode(-1, "Invalid parameter: {0}");
    public static final ResCode INVALID_CONFIG   = new ResCode(-2, "Invalid config descriptor: {0}");
    public static final ResCode FAIL_COMPILE     = new ResCode(-3, "Flash Compile Failed.");
    public static final ResCode INVALID_STORE    = new ResCode(-4, "Failed to store flash: {0}");
    public static final ResCode INVALID_URL      = new ResCode(-5, "Invalid material url: {0}");
    public static final ResCode INVALID_DOWNLOAD = new ResCode(-6, "Failed to download material: {0}");
    public static final ResCode FILE_TOO_LARGE   = new ResCode(-7, "Material file too large: {0}");
    public static final ResCode INVALID_FILETYPE = new ResCode(-8, "Invalid material file type: {0}");
    public static final ResCode ERROR_INTERNAL   = new ResCode(-100, "Server internal error: {0}");
    public static final ResCode NEED_REPACK      = new ResCode(-101, "{0}");

    /**
     * 0 means success; every other constant here is negative.
     */
    public final int            code;
    public final String         msg;

    public ResCode(int code, String msg){
        this.code = code;
        this.msg = msg;
    }

    /**
     * Replaces {i} with the i-th argument in order, e.g. INVALID_PARAM.fillMessage("url is
     * invalid.") gives "Invalid parameter: url is invalid.". Null arguments become "" and are
     * written back into the passed array; templates without a placeholder, such as FAIL_COMPILE,
     * come back unchanged.
     */
    public String fillMessage(String... args) {
        String cmsg = msg;
        for (int i = 0; i < args.length; i++) {
            if (null == args[i]) {
                args[i] = "";
            }
            cmsg = cmsg.replace("{" + i + "}", args[i]);
        }
        return cmsg;
    }

    @Override
    public String toString() {
        return "ResCode [code=" + code + ", msg=" + msg + "]";
    }

}
