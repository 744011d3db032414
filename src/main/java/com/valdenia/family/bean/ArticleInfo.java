/*
 * Home feed article with id, name, summary, two image addresses, banner flag and read count,
 * exposed through getters only.
 */
package com.valdenia.family.bean;

/** An article of the home feed; isBanner 1 puts it in the banner carousel. */
public class ArticleInfo {
	private int articleId;
	private String articleName;
	private String summary;
	private String articleImg;
	private String listImg;
	private int isBanner;
	private int readNum;

	public int getArticleId() {
		return articleId;
	}

	public String getArticleName() {
		return articleName;
	}

	public String getSummary() {
		return summary;
	}

	public String getArticleImg() {
		return articleImg;
	}

	public String getListImg() {
		return listImg;
	}

	public int getIsBanner() {
		return isBanner;
	}

	public int getReadNum() {
		return readNum;
	}
}
