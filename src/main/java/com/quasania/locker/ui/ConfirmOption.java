package com.quasania.locker.ui;

/**
 * Two choices, CONFIRM and CONTINUE; there are no other values.
 */
enum ConfirmOption
{
	CONFIRM,
	CONTINUE
}
