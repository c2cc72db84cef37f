package com.quasania.locker.ui;

/**
 * Distinguishes leaving by BACK from leaving by CANCEL.
 */
enum ExitOption
{
	BACK,
	CANCEL
}
