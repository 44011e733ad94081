/*
 * Models a serializable record with an optional byte payload at tag 0 and an optional
 * ExtrasResponse at tag 1. Reading fills both fields from a JCE stream, and writing emits only the
 * fields that are non-null.
 */
package shark;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class EncryptedSecretStruct extends JceStruct {
   /**
    * The one-byte array and the empty ExtrasResponse act as type templates that tell the JCE
    * reader what kind of value each tag holds.
    */
   public static byte[] defaultBytes;
   public static ExtrasResponse defaultStruct;
   public byte[] payload = null;
   public ExtrasResponse extra = null;

   static {
      EncryptedSecretStruct.defaultBytes = new byte[1];
      EncryptedSecretStruct.defaultBytes[0] = 0;
      EncryptedSecretStruct.defaultStruct = new ExtrasResponse();
   }

   public EncryptedSecretStruct() {
   }

   @Override
   public void readFrom(JceInputStream stream) {
      // The false flag marks both tags optional, so an absent tag leaves the field as the reader
      // returns it rather than failing.
      this.payload = stream.read(defaultBytes, 0, false);
      this.extra = (ExtrasResponse) stream.read(defaultStruct, 1, false);
   }

   @Override
   public void writeTo(JceOutputStream stream) {
      byte[] payload = this.payload;
      if (payload != null) {
         stream.write(payload, 0);
      }

      ExtrasResponse extra = this.extra;
      if (extra != null) {
         stream.write(extra, 1);
      }
   }

   @Override
   public JceStruct newInit() {
      return new EncryptedSecretStruct();
   }
}
