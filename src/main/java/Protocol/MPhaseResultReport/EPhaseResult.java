/*
 * Int result constants grouped in numeric bands: 0 to 9, 21 and 22, 31 to 39, 51 to 55, and 71
 * alone, with 0 named EPR_Succ. The gaps between bands are unused. The values are plain ints with
 * no lookup or uniqueness check, so a newly added code has to pick a number not already taken.
 */
package Protocol.MPhaseResultReport;

public interface EPhaseResult {
	public final static int EPR_Succ = 0;
	public final static int EPR_Invalid = 1;
	public final static int EPR_Expired = 2;
	public final static int EPR_Params_Error = 3;
	public final static int EPR_Check_Failed = 4;
	public final static int EPR_Hash_Verify_Failed = 5;
	public final static int EPR_Signature_Verify_Failed = 6;
	public final static int EPR_Data_Repeated = 7;
	public final static int EPR_Fail = 8;
	public final static int EPR_Revoke = 9;
	public final static int EPR_Jump_Failed = 21;
	public final static int EPR_Dynamic_Load_Failed = 22;
	public final static int EPR_download_Failed = 31;
	public final static int EPR_Encrypt_Failed = 32;
	public final static int EPR_decrypt_Failed = 33;
	public final static int EPR_Compress_Failed = 34;
	public final static int EPR_Decompress_Failed = 35;
	public final static int EPR_Write_File_Failed = 36;
	public final static int EPR_read_File_Failed = 37;
	public final static int EPR_Patch_Merged_Failed = 38;
	public final static int EPR_Patch_Loaded_Failed = 39;
	public final static int EPR_Publish_Delayed = 51;
	public final static int EPR_Publish_Delayed_Failed = 52;
	public final static int EPR_Publish_Delayed_Expired = 53;
	public final static int EPR_Publish_Delayed_Success = 54;
	public final static int EPR_Publish_Failed = 55;
	public final static int EPR_Cancel = 71;
	
}
