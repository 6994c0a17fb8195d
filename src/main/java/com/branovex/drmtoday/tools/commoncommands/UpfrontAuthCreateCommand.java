/*
 * Builds a DRMtoday upfront auth token from command-line options and prints it. run() first
 * decodes the shared secret and picks the signing algorithm from its byte length, exiting if none
 * fits. It then fills an OptData and one CustomerRightsToken with its profile and output
 * protection. Both objects and the secret go to AuthTokenUtils.createDTAuthToken, whose result is
 * the only token printed.
 */
package com.branovex.drmtoday.tools.commoncommands;

import com.branovex.drmtoday.rest.objects.OptData;
import com.branovex.drmtoday.rest.objects.crt.CustomerRightsToken;
import com.branovex.drmtoday.rest.objects.crt.OutputProtection;
import com.branovex.drmtoday.rest.objects.crt.Profile;
import com.branovex.drmtoday.rest.objects.crt.PurchaseProfile;
import com.branovex.drmtoday.rest.objects.crt.RentalProfile;
import com.branovex.drmtoday.tools.cli.BinaryFormat;
import com.branovex.drmtoday.tools.cli.Command;
import com.branovex.drmtoday.tools.tests.RequestTestUtils;
import com.branovex.drmtoday.upfrontauth.AuthTokenAlgorithm;
import com.branovex.drmtoday.upfrontauth.AuthTokenUtils;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import org.kohsuke.args4j.Option;

/**
 * Command that creates an auth token for DRMtoday and prints it to the console.
 * <p/>
 */
public final class UpfrontAuthCreateCommand implements Command {

  @Option(required = true, name = "--secret", aliases = "-s", usage = "shared secret for trying to validate the token", metaVar = "STRING")
  protected String sharedSecretString;

  /**
   * When this is absent the secret is decoded as HEX, so 64 random bytes are passed as 128 hex
   * characters.
   */
  @Option(required = false, name = "--secretInputType", usage = "Input type for the secret. Defaults to HEX")
  protected BinaryFormat sharedSecretInputFormat;

  @Option(required = true, name = "--merchant", aliases = "-m", usage = "The merchant (goes into OptData)", metaVar = "STRING")
  protected String merchant;

  @Option(required = true, name = "--sessionId", aliases = "-i", usage = "The sessionId (goes into OptData)", metaVar = "STRING")
  protected String sessionId;

  @Option(required = true, name = "--userId", aliases = "-u", usage = "The userId (goes into OptData)", metaVar = "STRING")
  protected String userId;

  @Option(required = true, name = "--accountingId", usage = "The accountingId (goes into CustomerRightsToken)", metaVar = "STRING")
  protected String accountingId;

  /**
   * args4j maps the text to the enum constant by name, so only PURCHASE or RENTAL are accepted.
   */
  @Option(required = true, name = "--profileType", usage = "The profileType (goes into CustomerRightsToken)")
  protected ProfileType profileType;

  /**
   * args4j does not enforce this option, because it is only needed for RENTAL; the RENTAL branch
   * of run() checks for it and exits when it is missing.
   */
  @Option(required = false, name = "--rentalAbsoluteExpiration", usage = "If RENTAL is used for the profile, then absoluteExpiration has to be specified as an ISO 8601 date", metaVar = "YYYY-MM-DD'T'HH:MM:SS.SSS'Z'")
  protected String absoluteExpiration;

  @Option(required = false, name = "--rentalPlayDuration", usage = "If RENTAL is used for the profile, then playDuration has to be specified in milliseconds", metaVar = "INTEGER")
  protected Long playDuration;

  @Option(required = false, name = "--message", usage = "The message (goes into CustomerRightsToken)", metaVar = "STRING")
  protected String message;

  /**
   * This is kept as a String rather than a boolean so that leaving it out can be told apart from
   * passing false.
   */
  @Option(required = false, name = "--storeLicense", usage = "The storeLicense flag (goes into CustomerRightsToken)", metaVar = "[true|false]")
  protected String storeLicense;

  @Option(required = false, name = "--nrOfSimultaneousStreams", usage = "The nrOfSimultaneousStreams value (goes into CustomerRightsToken)", metaVar = "INTEGER")
  protected Integer nrOfSimultaneousStreams;

  /**
   * Boolean.valueOf treats anything other than a case-insensitive "true" as false, so a typo such
   * as "yes" silently becomes false.
   */
  @Option(required = true, name = "--outputProtectionAnalogue", usage = "The analogue flag (goes into OutputProtection)", metaVar = "[true|false]")
  protected String outputProtectionAnalogue;

  @Option(required = true, name = "--outputProtectionDigital", usage = "The digital flag (goes into OutputProtection)", metaVar = "[true|false]")
  protected String outputProtectionDigital;

  @Option(required = true, name = "--outputProtectionEnforce", usage = "The enforce flag (goes into OutputProtection)", metaVar = "[true|false]")
  protected String outputProtectionEnforce;

  @Option(required = true, name = "--assetId", usage = "The assetId (goes into CustomerRightsToken)", metaVar = "STRING")
  protected String assetId;

  @Option(required = false, name = "--variantId", usage = "(optional) The variantId (goes into CustomerRightsToken)", metaVar = "STRING")
  protected String variantId;


  public enum ProfileType {
    PURCHASE, RENTAL
  }


  @Override
  public void run() throws Exception {

    byte[] sharedSecret = RequestTestUtils.readByteArray(sharedSecretInputFormat, BinaryFormat.HEX, sharedSecretString);
    System.out.println("Got a shared secret with " + sharedSecret.length + " bytes length.");
    // The algorithm depends only on the secret's length, not on its content; a null result means
    // no algorithm is mapped to that length.
    AuthTokenAlgorithm authTokenAlgorithm = AuthTokenAlgorithm.fromLength(sharedSecret.length);
    if (authTokenAlgorithm == null) {
      System.out.println("No auth token algorithm corresponds to this key length. We suggest using 64 random bytes");
      // System.exit ends the JVM here, so the null algorithm is never used below.
      System.exit(1);
    }
    System.out.println("Using algorithm: " + authTokenAlgorithm);
    System.out.println();

    OptData optData = new OptData();
    optData.setMerchant(merchant);
    optData.setSessionId(sessionId);
    optData.setUserId(userId);

    Profile profile;
    // A PURCHASE profile gets no further fields. A RENTAL profile requires both rental options and
    // exits with status 1 on the first one that is missing.
    switch (profileType) {
      case PURCHASE:
        profile = new PurchaseProfile();
        break;
      case RENTAL:
        RentalProfile rentalProfile = new RentalProfile();
        profile = rentalProfile;
        if (absoluteExpiration == null) {
          System.err.println("Missing option: --rentalAbsoluteExpiration");
          System.exit(1);
        }
        if (playDuration == null) {
          System.err.println("Missing option: --rentalPlayDuration");
          System.exit(1);
        }
        // Parsing with ISO_DATE_TIME needs a zone or offset for ZonedDateTime. For example,
        // 2030-01-01T00:00:00.000Z parses, while a value without the trailing Z throws
        // DateTimeParseException.
        ZonedDateTime absoluteExpirationDate = ZonedDateTime.parse(absoluteExpiration, DateTimeFormatter.ISO_DATE_TIME);
        // The parsed instant is converted to java.util.Date because that is the field type of
        // RentalProfile.
        rentalProfile.absoluteExpiration = Date.from(absoluteExpirationDate.toInstant());
        rentalProfile.playDuration = playDuration;
        break;
      default:
        throw new IllegalStateException("Unsupported profileType: " + profileType);
    }

    OutputProtection outputProtection = new OutputProtection();
    outputProtection.analogue = Boolean.valueOf(outputProtectionAnalogue);
    outputProtection.digital = Boolean.valueOf(outputProtectionDigital);
    outputProtection.enforce = Boolean.valueOf(outputProtectionEnforce);

    // Null is passed on unchanged so the flag stays unset, instead of being turned into false by
    // Boolean.valueOf.
    Boolean storeL = storeLicense == null ? null : Boolean.valueOf(storeLicense);
    // Only accountingId, profile, message, outputProtection, nrOfSimultaneousStreams and
    // storeLicense are supplied; the other constructor slots are passed null.
    CustomerRightsToken customerRightsToken = new CustomerRightsToken(null, accountingId, null, profile, message, null, outputProtection, nrOfSimultaneousStreams, storeL);
    // assetId and variantId are set as fields after construction, and variantId may stay null.
    customerRightsToken.assetId = assetId;
    customerRightsToken.variantId = variantId;

    // The token is built from the algorithm chosen by secret length, so a 64-byte secret and a
    // 32-byte secret give tokens signed differently.
    String dtAuthToken = AuthTokenUtils.createDTAuthToken(authTokenAlgorithm, sharedSecret, optData, customerRightsToken);

    System.out.println(dtAuthToken);
  }
}
