/*
 * Empty base type that UserRequest delivers and GetUserResponse extends.
 */
package com.talvono.restful.model.account;

public class UserResponse {
}
