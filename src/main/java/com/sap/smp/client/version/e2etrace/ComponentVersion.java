/*
 * Reports this component's build identity as fixed strings: version, group, artifact name, build
 * time, and git branch and commit. Each getter returns a literal, so there is no state and no call
 * order.
 */
package com.sap.smp.client.version.e2etrace;

@SuppressWarnings("javadoc")
public final class ComponentVersion
{

	public static final String getVersion()
	{
		return "3.16.24";
	}
	
	/**
	 * One literal holds every field as a "[key: value]" pair. It is not built from the other
	 * getters, so a change to any of them must be repeated here.
	 */
	public static final String getAllInfo()
	{
		return "[group: com.sap.smp.sdk.android] [artifact: E2ETrace] [version: 3.16.24] [buildTime: 2020:11:02:18:09] [gitCommit: n/a] [gitBranch: n/a]";
	}
	
	public static final String getGroup()
	{
		return "com.sap.smp.sdk.android";
	}
	
	public static final String getBuildTime()
	{
		return "2020:11:02:18:09";
	}
	
	public static final String getArtifact()
	{
		return "E2ETrace";
	}
	
	public static final String getGitBranch()
	{
		return "n/a";
	}
	
	public static final String getGitCommit()
	{
		return "n/a";
	}
	
}
