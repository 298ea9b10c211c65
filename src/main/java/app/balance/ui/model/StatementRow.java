/*
 * Mutable holder of five display strings, filled field by field and bound into one list row.
 */
package app.balance.ui.model;

/**
 * One passbook transaction as the balance lookup reads it from the statement table.
 */
public class StatementRow {
    public String date, description, reference, amount, balance;
}
