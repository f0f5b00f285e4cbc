/*
 * Mutable holder of a push alias and a tag set. The constructor and setTags keep the given set
 * itself, so later changes to that set show here.
 */
package com.fennozo.ematchbizdriver.mode;

import java.util.Set;

/**
 * 推送别名及标签
 */
public class JPushInfo {
	private String alias;
	private Set<String> tags;

	public JPushInfo() {
	}

	public JPushInfo(String alias, Set<String> tags) {
		this.alias = alias;
		this.tags = tags;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Set<String> getTags() {
		return tags;
	}

	public void setTags(Set<String> tags) {
		this.tags = tags;
	}
}
