/*
 * Labels a person can carry, kept as an enum list such as [WORK].
 */
package example;

public enum Tag {
    FRIEND, FAMILY, WORK, VIP
}
