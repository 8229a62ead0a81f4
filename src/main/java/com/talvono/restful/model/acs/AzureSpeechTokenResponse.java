/*
 * AcsResponse carrying a speech token and its expire time as strings.
 */
package com.talvono.restful.model.acs;

public class AzureSpeechTokenResponse extends AcsResponse {
    public String speech_token;
    public String expire_time;
    public AzureSpeechTokenResponse() {
    }
}
