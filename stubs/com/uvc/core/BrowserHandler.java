// Stands in for the UVC desktop's browser and mail client handler: mail goes to an outbox folder as .eml files.
package com.uvc.core;

import com.uvc.utils.UVCLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class BrowserHandler
{
	private final File outbox;

	public BrowserHandler(File outbox)
	{
		this.outbox = outbox;
	}

	/** Writes the message into the outbox; returns the file, null when it could not be written */
	public File sendMail(Object from, List recipients, String subject, String body, Object attachments, boolean edit,
		boolean html)
	{
		StringBuilder eml = new StringBuilder();
		eml.append("To: ").append(String.join(", ", recipients)).append("\r\n");
		eml.append("Subject: ").append(subject).append("\r\n");
		eml.append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
		eml.append(body);
		try
		{
			outbox.mkdirs();
			File file = File.createTempFile("mail-", ".eml", outbox);
			Files.write(file.toPath(), eml.toString().getBytes(StandardCharsets.UTF_8));
			return file;
		}
		catch (IOException e)
		{
			UVCLogger.log(e, "sendMail", false);
			return null;
		}
	}
}
