package com.tordevio.stub;

/** The stub server's sign-in part (see StubServer). */
class AuthApi {
    AuthApi(StubServer server) {
    }
}
