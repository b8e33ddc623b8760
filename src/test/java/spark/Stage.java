package spark;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the stand-ins of stubs/ and game clients as the README does, each in a process of its
 * own, and ends them all on close. Clients need a screen: run under xvfb-run.
 */
public final class Stage implements AutoCloseable
{
	/**
	 * Child processes run on the same Java as the tests.
	 */
	static final String JAVA = System.getProperty("java.home") + "/bin/java";

	final Path dir;
	private final List<Process> processes = new ArrayList<>();

	public Stage() throws IOException
	{
		// Homes, logs and outputs of this Stage all go under one temp directory.
		dir = Files.createTempDirectory("stage");
	}

	/** Starts a stand-in, java stubs/NAME.java ARGS, and waits for its first line. */
	public Process stub(String name, String... args) throws IOException
	{
		List<String> command = new ArrayList<>(Arrays.asList(JAVA, "stubs/" + name + ".java"));
		command.addAll(Arrays.asList(args));
		// stderr is merged into the stream read below, so one reader drains both.
		Process process = start(new ProcessBuilder(command).redirectErrorStream(true));
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		// Blocks until the first line, so the stub is listening before callers go on; null means
		// it exited first.
		if (out.readLine() == null)
			throw new IOException(name + " did not start");
		// Drains the rest so the stub never blocks on a full output pipe.
		new Thread(() -> { try { while (out.readLine() != null); } catch (IOException e) { } }).start();
		return process;
	}

	/** The two launch arguments that the sign-in stand-in makes for a name. */
	String[] signIn(String name, int port) throws Exception
	{
		Process process = new ProcessBuilder(JAVA, "stubs/SignIn.java", name, "localhost", "" + port).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
		// The first two output lines are the two launch arguments.
		String[] args = { out.readLine(), out.readLine() };
		process.waitFor();
		return args;
	}

	/**
	 * Starts spark.Spark with the launch arguments, its data folder under its own home, with extra
	 * environment entries (VAR=VALUE).
	 */
	Process client(String name, String[] args, String... environment) throws IOException
	{
		// stage.classes comes first so its classes and resources win; target/classpath.txt must
		// exist.
		String classpath = System.getProperty("stage.classes", "target/classes") + File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).trim();
		File home = dir.resolve(name).toFile();
		// A separate user.home per name keeps each client's .armorcritical folder apart.
		ProcessBuilder builder = new ProcessBuilder(JAVA, "-Djava.library.path=/usr/lib/jni", "-Duser.home=" + home, "-cp", classpath,
				"spark.Spark", args[0], args[1]).redirectErrorStream(true).redirectOutput(new File(home + ".out"));
		for (String entry : environment)
			builder.environment().put(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
		return start(builder);
	}

	/**
	 * Starts the page stand-in stubs/AppletHost.java running the applet class with the launch
	 * arguments, with extra environment entries (VAR=VALUE); what the page prints goes to NAME.out.
	 */
	Process page(String name, String applet, String[] args, String... environment) throws IOException
	{
		String classpath = System.getProperty("stage.classes", "target/classes") + File.pathSeparator + Files.readString(Path.of("target/classpath.txt")).trim();
		File home = dir.resolve(name).toFile();
		ProcessBuilder builder = new ProcessBuilder(JAVA, "-Djava.library.path=/usr/lib/jni", "-Duser.home=" + home, "-cp", classpath,
				"stubs/AppletHost.java", applet, args[0], args[1]).redirectErrorStream(true).redirectOutput(new File(home + ".out"));
		for (String entry : environment)
			builder.environment().put(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
		return start(builder);
	}

	/** The client's error log, where the game writes what it does. */
	Path log(String name)
	{
		return dir.resolve(name).resolve(".armorcritical/Error.log");
	}

	/** Waits up to a minute for the file to hold the text. */
	public static boolean await(Path file, String text) throws Exception
	{
		// 600 tries 100 ms apart give the minute.
		for (int i = 0; i < 600; i++)
		{
			if (Files.exists(file) && new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains(text))
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	private Process start(ProcessBuilder builder) throws IOException
	{
		dir.toFile().mkdirs();
		Process process = builder.start();
		processes.add(process);
		return process;
	}

	@Override
	public void close()
	{
		// All are destroyed before any is awaited, so they end together.
		for (Process process : processes)
			process.destroy();
		// the next test's stand-ins take the same ports
		for (Process process : processes)
			try { process.waitFor(); } catch (InterruptedException e) { }
	}
}
