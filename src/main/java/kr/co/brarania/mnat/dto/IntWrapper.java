/*
 * A mutable int box, zero by default, so a callee can hand an int back.
 */
package kr.co.brarania.mnat.dto;

public class IntWrapper {
    private int value;

    public IntWrapper() {
        setInt(0);
    }

    public IntWrapper(int i) {
        setInt(i);
    }

    public int getInt() {
        return value;
    }

    public void setInt(int i) {
        value = i;
    }
}
