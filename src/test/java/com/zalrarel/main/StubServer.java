/*
 * Launches a separate JVM with the given arguments, using the java binary of the JVM running the
 * tests, and blocks until a local TCP connection to the given port succeeds; close destroys the
 * process and waits for it to end.
 */
package com.zalrarel.main;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs a stand-in of stubs/ as its own program, as the README starts it, until closed. */
final class StubServer implements AutoCloseable {
	private final Process process;

	StubServer(int port, String... args) throws Exception {
		List<String> command = new ArrayList<>();
		command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
		command.addAll(Arrays.asList(args));
		process = new ProcessBuilder(command).inheritIO().start();
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			try (Socket socket = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException notYet) {
				// Polling every 100 ms, it gives up once the process has exited or 60 seconds have
				// passed.
				if (!process.isAlive() || System.currentTimeMillis() > end) {
					throw new IllegalStateException("stand-in did not start: " + command);
				}
				Thread.sleep(100);
			}
		}
	}

	@Override
	public void close() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}
}
