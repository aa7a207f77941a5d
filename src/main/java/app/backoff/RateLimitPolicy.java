package app.backoff;

import java.io.IOException;
import java.util.List;

import v4.r_2;

import x8.u_2;

public abstract class RateLimitPolicy {
   public static final List longBackoffSteps = r_2.N(new Long[]{3600000L, 21600000L, 86400000L});

   /**
    * IOExceptions return false. Other errors return true unless u_2.D matches their message
    * against "HTTP 429".
    */
   public static final boolean isRetryable(Exception error) {
      if (!(error instanceof IOException)) {
         List delays = ThrottleConfig.apiDelays;
         String message = error.getMessage();
         if (message == null || !u_2.D(message, "HTTP 429", false)) {
            return true;
         }
      }

      return false;
   }
}
