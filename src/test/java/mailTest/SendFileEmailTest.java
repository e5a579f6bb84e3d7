/*
 * Runs SendFileEmail.main end to end against an in-memory GreenMail SMTP server, using a temporary
 * HTML report file as input. setUp points JavaMail at that server and writes the report before
 * each test. The tests check delivery to each recipient, rejection of a malformed address before
 * any delivery, and failure when the server is stopped.
 */
package mailTest;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

public class SendFileEmailTest {

	@Rule
	public GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String report;

	@Before
	public void setUp() throws Exception {
		// These system properties send JavaMail's SMTP traffic to GreenMail's test port instead of
		// a real server.
		System.setProperty("mail.smtp.host", "localhost");
		System.setProperty("mail.smtp.port", String.valueOf(ServerSetupTest.SMTP.getPort()));
		File file = folder.newFile("report.html");
		Files.write(file.toPath(), "<p>12 passed, 1 failed</p>".getBytes());
		report = file.getPath();
	}

	private void send(String recipients) throws Exception {
		// The arguments, in order, are the report path, the environment, the suite name, the build
		// link, the test link, and the recipients separated by semicolons.
		SendFileEmail.main(new String[] { report, "QA", "Sanity", "http://ci/build", "http://ci/tests", recipients });
	}

	@Test
	public void sendsReportToEveryRecipient() throws Exception {
		send("a@x.example;b@x.example");

		MimeMessage[] received = greenMail.getReceivedMessages();
		// Two addresses must give two received messages, one for each recipient.
		assertEquals(2, received.length);
		for (MimeMessage message : received) {
			assertEquals("CCP Automation - Sanity Regression Report - QA", message.getSubject());
			BodyPart part = ((MimeMultipart) message.getContent()).getBodyPart(0);
			assertTrue(part.isMimeType("text/html"));
			String body = (String) part.getContent();
			for (String expected : new String[] { "on QA environment", "href=http://ci/build", "href=http://ci/tests", "<p>12 passed, 1 failed</p>" }) {
				assertTrue(expected, body.contains(expected));
			}
		}
	}

	@Test
	public void malformedRecipientThrowsAndSendsNothing() throws Exception {
		try {
			send("a@x.example;not an address");
			fail("expected AddressException");
		} catch (AddressException expected) {
		}
		// The first address is valid, so zero messages shows that the bad address fails before any
		// mail goes out.
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	public void unreachableServerThrows() throws Exception {
		greenMail.stop();
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Standard output is captured to check that the success line is absent, and it is restored
		// in finally.
		System.setOut(new PrintStream(captured));
		try {
			send("a@x.example");
			fail("expected MessagingException");
		} catch (MessagingException expected) {
		} finally {
			System.setOut(out);
		}
		assertFalse(captured.toString().contains("Sent message successfully"));
	}
}
