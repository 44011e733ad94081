/*
 * Named int outcome codes gathered in an interface as constants. 0 means success, and the others
 * fall in numeric bands: 1 to 9 for general outcomes, 21 to 22 for jump and load steps, 31 to 39
 * for download, crypto, compression, file and patch steps, 51 to 55 for delayed publishing, and 71
 * for cancel.
 */
package com.tencent.tmf.base.protocol;

public interface EPhaseResult {
    public static final int EPR_Cancel = 71;
    public static final int EPR_Check_Failed = 4;
    public static final int EPR_Compress_Failed = 34;
    public static final int EPR_Data_Repeated = 7;
    public static final int EPR_Decompress_Failed = 35;
    public static final int EPR_Dynamic_Load_Failed = 22;
    public static final int EPR_Encrypt_Failed = 32;
    public static final int EPR_Expired = 2;
    public static final int EPR_Fail = 8;
    public static final int EPR_Hash_Verify_Failed = 5;
    public static final int EPR_Invalid = 1;
    public static final int EPR_Jump_Failed = 21;
    public static final int EPR_Params_Error = 3;
    public static final int EPR_Patch_Loaded_Failed = 39;
    public static final int EPR_Patch_Merged_Failed = 38;
    public static final int EPR_Publish_Delayed = 51;
    public static final int EPR_Publish_Delayed_Expired = 53;
    public static final int EPR_Publish_Delayed_Failed = 52;
    public static final int EPR_Publish_Delayed_Success = 54;
    public static final int EPR_Publish_Failed = 55;
    public static final int EPR_Revoke = 9;
    public static final int EPR_Signature_Verify_Failed = 6;
    /**
     * Being 0, EPR_Succ equals the default of PhaseResult.result, which writeTo leaves off the
     * wire.
     */
    public static final int EPR_Succ = 0;
    public static final int EPR_Write_File_Failed = 36;
    public static final int EPR_decrypt_Failed = 33;
    public static final int EPR_download_Failed = 31;
    public static final int EPR_read_File_Failed = 37;
}
