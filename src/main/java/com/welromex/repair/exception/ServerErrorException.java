/*
 * Carries the code and message of a failed server response as a CommonException that callers can
 * throw.
 */
package com.welromex.repair.exception;

import com.welromex.repair.payload.BaseResponse;

public class ServerErrorException extends CommonException {

  public ServerErrorException(BaseResponse baseResponse) {
    super();
    code = baseResponse.getCode();
    message = baseResponse.getMessage();
  }
}
