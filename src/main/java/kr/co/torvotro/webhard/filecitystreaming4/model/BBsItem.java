/*
 * Model class that declares no fields or methods.
 */
package kr.co.torvotro.webhard.filecitystreaming4.model;

public class BBsItem {
}
