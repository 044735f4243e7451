/* Stand-in for JPush's alias callback type (plain stand-in): the stand-in never calls it. */
package cn.jpush.android.api;

public interface TagAliasCallback {
}
