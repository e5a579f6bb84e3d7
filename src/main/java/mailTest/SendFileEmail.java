package mailTest;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.commons.io.IOUtils;

public class SendFileEmail {


	/**
	 * Expects six arguments: 0 is the file appended to the body, 1 the environment, 2 the subject
	 * label, 3 and 4 the link targets, 5 the recipient list separated by semicolons. Fewer
	 * arguments throw ArrayIndexOutOfBoundsException.
	 */
	public static void main(String[] args) throws Exception{
		
		StringWriter strWriter = new StringWriter();
		String mailBody = "<html>\n"
				 + "<body>\n\n"
				 + "<center><font color=red><b>Acme confidential - Internal use only</b></font></center><br>"
				 + "<center><font color=black><b>Automated Test Execution Report on " + args[1] + " environment</b></font></center><br><br>"
				 + "<p align=\"left\"><b><u>Summary :</u></b></p>"
				 + "<table border=\"1\">"
				 + "<tr><td bgcolor=\"#ADD8E6\">Teamcity Build Logs</td>"
				 + "<td><a href=" + args[3] + ">Click here to Open Teamcity log</a></td>"
				 + "</tr>"
				 + "<tr ><td bgcolor=\"#ADD8E6\">Smart Logs</td>"
				 + "<td><a href=" + args[4] + ">Click here to view SMART Logs and Screenshots</a></td>"
				 + "</tr>"
				 + "</table><br>"
				 + "\n"
				 + "</body>\n"
				 + "</html>";
		strWriter.append(mailBody);
		// The file is read with the platform default charset and lands after the closing html tag.
		try (FileInputStream in = new FileInputStream(new File(args[0]))) {
			IOUtils.copy(in, strWriter);
		}
		strWriter.append("<p align=\"left\">Thanks <br>CCP Automation Team</p>");


		//To email IDs
		final String[] to = args[5].split(";");
		System.out.println(Arrays.toString(to));
		InternetAddress []finalTo = new InternetAddress[to.length];
		for (int i = 0; i < to.length; i++) {
			// A malformed address throws here, outside the try, and ends main.
			finalTo[i] = new InternetAddress(to[i]);
		}


		// Sender's email ID 
		String from = "automation.sender@mail.example";

		// SMTP server used to send the email
		String host = System.getProperty("mail.smtp.host", "smtp.mail.example");

		Properties properties = System.getProperties();

		// Setup mail server
		properties.setProperty("mail.smtp.host", host);

		// Get the default Session object.
		Session session = Session.getDefaultInstance(properties);

		try{
			// Create a default MimeMessage object.
			MimeMessage message = new MimeMessage(session);

			// Set From: header field of the header.
			message.setFrom(new InternetAddress(from));

			// Set To: header field of the header.
			message.addRecipients(Message.RecipientType.TO, finalTo);

			// Set Subject: header field
			message.setSubject("CCP Automation - " + args[2] + " Regression Report - " + args[1]);

			// Create the message part 
			BodyPart messageBodyPart = new MimeBodyPart();

			// Now set the actual message
			messageBodyPart.setText(strWriter.toString());	        
			// This replaces the plain text set on the line above, so the part goes out as
			// text/html.
			messageBodyPart.setContent(strWriter.toString(), "text/html");

			// Create a multipart message
			Multipart multipart = new MimeMultipart();

			// Set text message part
			multipart.addBodyPart(messageBodyPart);

			// Set the complete message parts
			message.setContent(multipart);

			// Send message
			Transport.send(message);
			System.out.println("Sent message successfully....");
		} catch (MessagingException mex) {
			// The failure is printed and rethrown, so the calling build sees the run fail.
			mex.printStackTrace();
			throw mex;
		}
	}
}
