/*
 * Holds a user's head image URL, id and name inside an EventBus subclass, set once through the
 * constructor and exposed only through getters.
 */
package com.valdenia.family.service;

import com.ypy.eventbus.EventBus;

public class CommEventBus extends EventBus {

	private String headImgUrl;

	private String userId;

	private String userName;


	public CommEventBus(String headImgUrl, String userId, String userName) {
		this.headImgUrl = headImgUrl;
		this.userName = userName;
		this.userId = userId;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
