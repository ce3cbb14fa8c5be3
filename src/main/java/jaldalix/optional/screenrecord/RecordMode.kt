/*
 * Names the two recording routes: a default one and a Unity one.
 */
package jaldalix.optional.screenrecord

 enum class RecordMode {
     DEFAULT,   // 默认
     UNITY      // Unity路线
 }
