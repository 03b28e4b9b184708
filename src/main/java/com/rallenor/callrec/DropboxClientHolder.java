package com.rallenor.callrec;

public class DropboxClientHolder {

    private static com.dropbox.core.e.a_2 client;
    private static String clientToken;

    public static void init(String accessToken) {
        if (client == null || !accessToken.equals(clientToken)) {
            com.dropbox.core.h config = com.dropbox.core.h.a("ID").a(com.dropbox.core.a.b.c_3).a();
            client = new com.dropbox.core.e.a_2(config, accessToken);
            clientToken = accessToken;
        }
    }

    public static com.dropbox.core.e.a_2 getClient() {
        if (client != null) {
            return client;
        }

        throw new IllegalStateException("Client not initialized.");
    }
}
