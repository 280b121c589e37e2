/*
 * Runnable that, when run, marks the AccountManager as changed and then notifies its observers
 * with the stored integer value.
 */
package com.oa.eastfirst.account.request;

class ObserverNotifier implements Runnable{
		final AccountManager observable;
		final int value;
		
		ObserverNotifier(AccountManager observable, int value) {
			this.observable = observable;
			this.value = value;
		}
		
		@Override
		public void run() {
			observable.setChanged();
			observable.notifyObservers(value);
		}
	}
