package com.valteria.suveechivehicletracking.activities;

public class ConfigAll {

    public static final String TAG_USERNAME = "servername";

    //This is the JSON Tag according to which JSON Array value is parsed
    public static final String JSON_ARRAY = "entry";
    public static final String DATA_URL = "http://servers.example/k/server_name_drop.php";
}
