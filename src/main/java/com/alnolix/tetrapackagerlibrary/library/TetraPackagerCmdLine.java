/*
 * Command-line tool that reads a software package file and emits its stored hash content. main
 * builds an instance, parseArguments fills the action, property and file fields from the
 * arguments, and run then acts on those fields. Only the read action combined with the hash
 * property and an input file does anything. In that case, output writes the bytes to the out file
 * when one was given and prints them to standard output.
 */
package com.alnolix.tetrapackagerlibrary.library;

import com.alnolix.tetrapackagerlibrary.library.model.packagelevel.impl.SoftwarePackage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class TetraPackagerCmdLine {

	public static final String ARGUMENT_ACTION_READ = "-action=read";
	public static final String ARGUMENT_ACTION_WRITE = "-action=write";
	public static final String ARGUMENT_PROPERTY_HASH = "-property=hash";
	public static final String ARGUMENT_IN = "-in=";
	public static final String ARGUMENT_OUT = "-out=";

	private enum Action {
		READ,
		WRITE;
	}
	private enum Property {
		HASH;
	}

	private Action action;
	private Property property;
	private File inFile;
	private File outFile;

	public static void main(String[] args) {
		TetraPackagerCmdLine cmdLine = new TetraPackagerCmdLine();
		cmdLine.parseArguments(args);
		cmdLine.run();
	}

	/**
	 * Fixed flags match case-insensitively, but the -in= and -out= prefixes are case-sensitive.
	 * Unknown or repeated arguments are skipped or overwrite earlier values. Missing files are
	 * only reported on stderr, and parsing goes on.
	 */
	private void parseArguments(String[] args) {

		for (String argument : args) {
			if (argument == null || argument.isEmpty()) {
				continue;
			}

			if (ARGUMENT_ACTION_READ.equalsIgnoreCase(argument)) {
				this.action = Action.READ;
			}
			else if (ARGUMENT_ACTION_WRITE.equalsIgnoreCase(argument)) {
				this.action = Action.WRITE;
			}
			else if (ARGUMENT_PROPERTY_HASH.equalsIgnoreCase(argument)) {
				this.property = Property.HASH;
			}
			else if (argument.startsWith(ARGUMENT_IN)) {
				// For example, "-in=pkg.bin" leaves the path "pkg.bin", relative to the working
				// directory.
				String inPath = argument.substring(ARGUMENT_IN.length());
				inFile = new File(inPath);
				checkFile(inFile, "in");
			}
			else if (argument.startsWith(ARGUMENT_OUT)) {
				String outPath = argument.substring(ARGUMENT_OUT.length());
				outFile = new File(outPath);
				// the out file is created: only report it when its folder is missing
				if (!outFile.getAbsoluteFile().getParentFile().exists()) {
					checkFile(outFile, "out");
				}
			}
		}
	}

	private void checkFile(File file, String fileDesignation) {
		if(!file.exists()) {
			StringBuilder errorMessage = new StringBuilder();
			errorMessage.append("The ").append(fileDesignation).append(" file \"").append(file.getAbsolutePath()).append("\" doesn't exist");
			System.err.println(errorMessage.toString());
		}
	}

	private void run() {
		// Any other combination of arguments, including a missing -in=, ends silently with no
		// output.
		if (action == Action.READ && property == Property.HASH && inFile != null) {
			try {
				FileInputStream fis = new FileInputStream(inFile);
				SoftwarePackage softwarePackage = TetraPackager.readSoftwarePackage(fis);
				byte[] hashesContent = softwarePackage.getSoftwareContainer().getSoftwareHashes().getHashesContent();
				output(hashesContent);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private void output(byte[] byteContent) {
		if (outFile != null) {
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(outFile);
				fos.write(byteContent, 0, byteContent.length);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			}
		}

		// The bytes are decoded with the platform default charset and printed even when no out
		// file was given or writing to it failed.
		System.out.println(new String(byteContent));
	}
}
