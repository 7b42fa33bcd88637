// Stand-in for the customer-service chat service (com.qiyukf.unicorn.api), which can't be had
// here: the user the chat is held with.
package com.qiyukf.unicorn.api;

public class YSFUserInfo {

    public String userId;
    public String authToken;
    public String data;
}
