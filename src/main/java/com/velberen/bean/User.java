/*
 * Plain account holder built on login and saved locally: username, password and an integer state,
 * which UserDao stores in the matching columns.
 */
package com.velberen.bean;

/**
 * 用户信息
 */
public class User {

	private String username;
	private String password;
	private int state;// 状态

	public User() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
