/*
 * Mutable holder for the identity, placement and persistence settings that
 * OptionConfigurationImpl's constructors copy once into their own fields, so replacing a field
 * here later does not change a configuration already built. Every field keeps Java's default (0,
 * false or null) until its setter runs, and no setter checks its argument.
 */
package com.huawei.camera2.api.internal;

import android.content.SharedPreferences;

import com.huawei.camera2.api.plugin.configuration.OptionConfiguration;
import com.huawei.camera2.api.uicontroller.Location;

public class OptionConfigurationRankData {
	private int rank;
	private Location location;
	private OptionConfiguration.Type type;
	private String name;
	/**
	 * The value "persist_never" makes OptionConfigurationImpl skip every preference read and
	 * write.
	 */
	private String persistType;
	private int supportedCamera;
	private int supportedEntryType;
	/**
	 * When true, OptionConfigurationImpl builds the preference key from name and currentEntryType
	 * through PreferencesUtil instead of using name alone.
	 */
	private boolean distinguishMode;
	private int currentEntryType;
	/**
	 * Store handed to PreferencesUtil for each read and write of the persisted value.
	 */
	private SharedPreferences preferences;

	public int getCurrentEntryType() {
		return currentEntryType;
	}

	public Location getLocation() {
		return location;
	}

	public String getName() {
		return name;
	}

	public String getPersistType() {
		return persistType;
	}

	public SharedPreferences getPreferences() {
		return preferences;
	}

	public int getRank() {
		return rank;
	}

	public int getSupportedCamera() {
		return supportedCamera;
	}

	public int getSupportedEntryType() {
		return supportedEntryType;
	}

	public OptionConfiguration.Type getType() {
		return type;
	}

	public boolean isDistinguishMode() {
		return distinguishMode;
	}

	public void setCurrentEntryType(int currentEntryType) {
		this.currentEntryType = currentEntryType;
	}

	public void setDistinguishMode(boolean distinguishMode) {
		this.distinguishMode = distinguishMode;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPersistType(String persistType) {
		this.persistType = persistType;
	}

	public void setPreferences(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setSupportedCamera(int supportedCamera) {
		this.supportedCamera = supportedCamera;
	}

	public void setSupportedEntryType(int supportedEntryType) {
		this.supportedEntryType = supportedEntryType;
	}

	public void setType(OptionConfiguration.Type type) {
		this.type = type;
	}
}
