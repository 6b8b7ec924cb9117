package mWeather;

import java.security.MessageDigest;

/**
 * SHA-1 of the bytes passed to bytes(). shafinal returns the 20-byte digest.
 */
class sha1 {
   private MessageDigest digest;

   public sha1() {
      try {
         digest = MessageDigest.getInstance("SHA-1");
      } catch (Exception e) {
         throw new RuntimeException(e.toString());
      }
   }

   public void bytes(byte[] data, int offset, int length) {
      digest.update(data, offset, length);
   }

   public byte[] shafinal() {
      return digest.digest();
   }
}
