package com.branovex.aws.ec2;

import com.amazonaws.services.ec2.AmazonEC2Client;
import com.amazonaws.services.ec2.model.Tag;
import com.branovex.aws.util.AwsRegion;

import java.util.List;

public abstract class AwsEc2Utils {

    private AwsEc2Utils() {
    }

    public static AmazonEC2Client createAmazonEC2Client(AwsRegion region) {
        AmazonEC2Client client = new AmazonEC2Client();
        client.configureRegion(region.getSdkRegion());
        return client;
    }

    /**
     * @return the value of the tag with the given key, or an empty string if there is none
     */
    public static String getTagValue(List<Tag> tags, String key) {
        if (tags == null) {
            return "";
        }
        for (Tag tag : tags) {
            if (key.equals(tag.getKey())) {
                return tag.getValue();
            }
        }
        return "";
    }

}
