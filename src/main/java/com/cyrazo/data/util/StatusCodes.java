/*
 * Holds the HTTP status numbers the data layer compares against, plus app-defined codes for
 * failures that have no server response. isHTTPSuccess treats the whole 2xx range as success.
 */
package com.cyrazo.data.util;

public class StatusCodes {
  public static final int HTTP_STATUS_OK = 200;
  public static final int HTTP_STATUS_NO_CONTENT = 204;
  public static final int HTTP_STATUS_MULTIPLE_CHOICES = 300;
  public static final int HTTP_STATUS_NOT_MODIFIED = 304;
  public static final int HTTP_STATUS_BAD_GATEWAY = 502;
  public static final int HTTP_STATUS_SERVICE_UNAVAILABLE = 503;
  public static final int HTTP_STATUS_GATEWAY_TIMEOUT = 504;
  public static final int HTTP_STATUS_CONFLICT = 409;
  public static final int HTTP_STATUS_GONE = 410;
  public static final int HTTP_STATUS_UNAUTHORIZED = 401;
  public static final int HTTP_STATUS_NOT_FOUND = 404;

  /**
   * 598 and 599 fall outside the 2xx range, so isHTTPSuccess reports them as failures.
   */
  public static final int CONNECTION_ERROR = 599; // unknown network error
  /**
   * Has the same number as HTTP 400 Bad Request, so the two cannot be told apart by value.
   */
  public static final int JSON_EXCEPTION = 400;
  public static final int REJECTED_UPDATE = 598;

  /**
   * The range is inclusive of 200 and exclusive of 300: 204 passes, 304 does not.
   */
  public static boolean isHTTPSuccess(int status) {
    return status >= HTTP_STATUS_OK && status < HTTP_STATUS_MULTIPLE_CHOICES;
  }

}
