package com.melbeno.db;

/**
 * Newest chat (point-to-point) message id and newest read id of a watch, one row of t_TerminalNewPtpMsg.
 */
public class TerminalNewPtpMsg extends TerminalNewMsg {
}
