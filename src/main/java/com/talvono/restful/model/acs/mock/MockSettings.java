/*
 * Holds sample JSON strings shaped like the setting list and greeting upload responses. Their
 * top-level keys match the userSettingList, branchSettingList, ouSettingList and file fields of
 * the response classes in this package. Each list object carries its entries and an overall etag.
 * The entries give id and etag as JSON numbers, while AcsSetting declares them as strings. The
 * fields are plain static strings with no code around them.
 */
package com.talvono.restful.model.acs.mock;

public class MockSettings {
	/**
	 * Seven user entries, ids 1 to 7, with etags 100 to 106: four in group sip and three in group
	 * greeting. The list etag, 106, equals the highest entry etag.
	 */
	public static String USER_SETTINGS_JSON = "{\n" + 
			"\"userSettingList\": {  \"userSetting\": [\n" + 
			"    {\n" + 
			"      \"id\": 1,\n" + 
			"      \"group\": \"sip\",\n" + 
			"      \"type\": \"auth_name\",\n" + 
			"      \"value\": \"602\",\n" + 
			"      \"etag\": 100\n" + 
			"    },\n" + 
			"    {\n" + 
			"      \"id\": 2,\n" + 
			"      \"group\": \"sip\",\n" + 
			"      \"type\": \"username\",\n" + 
			"      \"value\": \"602\",\n" + 
			"      \"etag\": 101\n" + 
			"    },\n" + 
			"    {\n" + 
			"      \"id\": 3,\n" + 
			"      \"group\": \"sip\",\n" + 
			"      \"type\": \"password\",\n" + 
			"      \"value\": \"PASSWORD_PLACEHOLDER\",\n" + 
			"      \"etag\": 102\n" + 
			"    },\n" + 
			"    {\n" + 
			"      \"id\": 4,\n" + 
			"      \"group\": \"sip\",\n" + 
			"      \"type\": \"display_name\",\n" + 
			"      \"value\": \"602\",\n" + 
			"      \"etag\": 103\n" + 
			"    },\n" + 
			"    {\n" + 
			"      \"id\": 5,\n" + 
			"      \"group\": \"greeting\",\n" + 
			"      \"type\": \"greeting_file_url\",\n" + 
			"      \"value\": \"https://s3-ap-northeast-1.amazonaws.com/sample-storage/deploy/dev/TestCustomer/TestDefault/602/greeting.original?1516599285\",\n" + 
			"      \"etag\": 104\n" + 
			"    },\n" + 
			"    {\n" + 
			"      \"id\": 6,\n" + 
			"      \"group\": \"greeting\",\n" + 
			"      \"type\": \"greeting_file_content_type\",\n" + 
			"      \"value\": \"audio/wav\",\n" + 
			"      \"etag\": 105\n" + 
			"    },\n" + 
			"    {\n" + 
			"      \"id\": 7,\n" + 
			"      \"group\": \"greeting\",\n" + 
			"      \"type\": \"greeting_file_size\",\n" + 
			"      \"value\": \"402236\",\n" + 
			"      \"etag\": 106\n" + 
			"    }\n" + 
			"  ],\n" + 
			"  \"etag\": 106\n" + 
			"}}";

	/**
	 * Three pbx entries with etags 100 to 102. Here the list etag is 103, one above the last
	 * entry, unlike the user sample.
	 */
	public static String BRANCH_SETTINGS_JSON = "{\n" + 
			"\"branchSettingList\": {  \"branchSetting\": [\n" + 
			"    {\n" + 
			"      \"id\": 1,\n" + 
			"      \"group\": \"pbx\",\n" + 
			"      \"type\": \"outbound_proxy\",\n" + 
			"      \"value\": \"obp.dev.pbx.example:9933\",\n" + 
			"      \"etag\": 100\n" + 
			"    },\n" + 
			"    {\n" + 
			"      \"id\": 2,\n" + 
			"      \"group\": \"pbx\",\n" + 
			"      \"type\": \"domain\",\n" + 
			"      \"value\": \"TestCustomer\",\n" + 
			"      \"etag\": 101\n" + 
			"    },\n" + 
			"    {\n" + 
			"      \"id\": 3,\n" + 
			"      \"group\": \"pbx\",\n" + 
			"      \"type\": \"protocol\",\n" + 
			"      \"value\": \"tcp\",\n" + 
			"      \"etag\": 102\n" + 
			"    }\n" + 
			"  ],\n" + 
			"  \"etag\": 103\n" + 
			"}}";

	/**
	 * One entry with etag 100 under a list etag of 101.
	 */
	public static String OU_SETTINGS_JSON = "{\n" + 
			"\"ouSettingList\": {  \"ouSetting\": [\n" + 
			"    {\n" + 
			"      \"id\": 1,\n" + 
			"      \"group\": \"name\",\n" + 
			"      \"type\": \"display_name\",\n" + 
			"      \"value\": \"TestCustomer\",\n" + 
			"      \"etag\": 100\n" + 
			"    }\n" + 
			"  ],\n" + 
			"  \"etag\": 101\n" + 
			"}}";
	
	
	/**
	 * Holds only file.file_url, matching the single AcsFile field of
	 * UserGreetingUploadUrlResponse.
	 */
	public static String USER_GREETING_UPLOAD_URL_JSON = "{\n" + 
			"  file: {\n" + 
			"    file_url: \"https://api.sample.example/cfs/v1/users/9https://s3-ap-northeast-1.amazonaws.com/sample-storage/deploy/dev/TestCustomer/TestDefault/602/greeting.original?1516599285\"\n" + 
			"  }\n" + 
			"}";
}
