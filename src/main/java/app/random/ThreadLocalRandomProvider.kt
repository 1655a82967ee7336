/*
 * Backs RandomProvider with the calling thread's ThreadLocalRandom, so no generator is shared
 * between threads.
 */
package app.random

import app.rng.RandomProvider
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomProvider : RandomProvider() {

	/**
	 * until is exclusive; ThreadLocalRandom throws if from is not below until.
	 */
	override fun nextLong(from: Long, until: Long): Long =
					ThreadLocalRandom.current().nextLong(from, until)

	override fun random(): java.util.Random = ThreadLocalRandom.current()
}
