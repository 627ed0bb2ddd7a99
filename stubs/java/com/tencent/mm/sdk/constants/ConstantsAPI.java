package com.tencent.mm.sdk.constants;

/**
 * Stand-in for the WeChat SDK's ConstantsAPI: request and response types.
 */
public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
