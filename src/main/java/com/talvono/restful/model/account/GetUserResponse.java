/*
 * Response type carrying a single UserItem in its public user field.
 */
package com.talvono.restful.model.account;

public class GetUserResponse extends UserResponse {
    public UserItem user;
}
