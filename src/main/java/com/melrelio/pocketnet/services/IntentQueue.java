package com.melrelio.pocketnet.services;

import android.content.Intent;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A thread-safe queue used to house intents that 
 * need to be broadcast. The IntentBroadcaster thread polls
 * this queue, and executes the android sendBroadcast() method
 * for each intent taken.
 *  
 */
public class IntentQueue {

	private final ConcurrentLinkedQueue<Intent> queue;
	
	/**
	 * The instance is created on the first getInstance call, and class initialization makes that
	 * creation thread-safe.
	 */
	private static class SingletonHolder {
		private static final IntentQueue INSTANCE = new IntentQueue();
	}
	
	public static IntentQueue getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private IntentQueue() {
		this.queue = new ConcurrentLinkedQueue<Intent>();
	}
		
	/**
	 * The queue is unbounded, so offer always returns true; a null intent throws
	 * NullPointerException.
	 */
	public boolean offerIntent(Intent intent) {
		return this.queue.offer(intent);
	}
	
	/**
	 * Never blocks; returns null when the queue is empty.
	 */
	public Intent takeIntent() {
		 return this.queue.poll();
	}
	
}
