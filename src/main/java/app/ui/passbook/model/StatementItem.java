/*
 * Mutable pair of display strings bound into one row by the passbook StatementAdapter.
 */
package app.ui.passbook.model;

/**
 * One title and its value on the claim detail screen.
 */
public class StatementItem {
    public String title, value;
}
