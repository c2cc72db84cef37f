/*
 * Runnable that re-enables every lock through AppLockService.enableAllLocks when run.
 */
package com.quasania.locker.lock;

class LockTask implements
		Runnable

{
	final AppLockService service;

	LockTask(AppLockService aService) {
		this.service = aService;
	}

	@Override
	public void run()

	{
		service.enableAllLocks();
	}
}
