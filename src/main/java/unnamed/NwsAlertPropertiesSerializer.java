package unnamed;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.StringSerializer;

public final class NwsAlertPropertiesSerializer implements GeneratedSerializer {

    public static final NwsAlertPropertiesSerializer INSTANCE;


    private static final SerialDescriptor descriptor;

    @Override
    public SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        NwsAlertProperties nwsalert = (NwsAlertProperties) value;
        SerialDescriptor serialDesc = this.getDescriptor();
        final CompositeEncoder output = encoder.beginStructure(serialDesc);
        // id is required and always written, even if its value is empty.
        output.encodeStringElement(serialDesc, 0, nwsalert.id);
        // Optional elements are written only when non-null or when the output's
        // shouldEncodeElementDefault asks for defaults; skipped fields decode back as null.
        if (output.shouldEncodeElementDefault(serialDesc, 1) || nwsalert.areaDesc != null) {
            output.encodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, nwsalert.areaDesc);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 2) || nwsalert.headline != null) {
            output.encodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, nwsalert.headline);
        }
        if (output.shouldEncodeElementDefault(serialDesc, 3) || nwsalert.description != null)
            output.encodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, nwsalert.description);
        if (output.shouldEncodeElementDefault(serialDesc, 4) || nwsalert.instruction != null)
            output.encodeNullableSerializableElement(serialDesc, 4, StringSerializer.INSTANCE, nwsalert.instruction);
        if (output.shouldEncodeElementDefault(serialDesc, 5) || nwsalert.severity != null)
            output.encodeNullableSerializableElement(serialDesc, 5, StringSerializer.INSTANCE, nwsalert.severity);
        if (output.shouldEncodeElementDefault(serialDesc, 6) || nwsalert.certainty != null)
            output.encodeNullableSerializableElement(serialDesc, 6, StringSerializer.INSTANCE, nwsalert.certainty);
        if (output.shouldEncodeElementDefault(serialDesc, 7) || nwsalert.urgency != null)
            output.encodeNullableSerializableElement(serialDesc, 7, StringSerializer.INSTANCE, nwsalert.urgency);
        if (output.shouldEncodeElementDefault(serialDesc, 8) || nwsalert.event != null)
            output.encodeNullableSerializableElement(serialDesc, 8, StringSerializer.INSTANCE, nwsalert.event);
        output.endStructure(serialDesc);

    }

    @Override
    public Object deserialize(Decoder decoder) {
        SerialDescriptor serialDesc = this.getDescriptor();
        CompositeDecoder input = decoder.beginStructure(serialDesc);
        String id = null;
        String areaDesc = null;
        String headline = null;
        String description = null;
        String instruction = null;
        String severity = null;
        String certainty = null;
        String urgency = null;
        String event = null;
        int idx;
        // Records which element indices were seen: bit n is set for index n, e.g. id and event
        // present gives 1 | 256 = 257.
        int bits = 0;

        for (boolean loop = true; loop; ) {
            // Indices follow the descriptor order built in the static block; -1 signals the end of
            // the structure.
            idx = input.decodeElementIndex(serialDesc);
            switch (idx) {
                // Leaving the loop here is the only normal exit; any other unknown index throws.
                case -1 -> loop = false;
                case 0 -> {
                    id = input.decodeStringElement(serialDesc, 0);
                    bits |= 1;
                }
                case 1 -> {
                    // The previous value is passed in so a repeated element can be merged or
                    // replaced by the decoder.
                    areaDesc = (String) input.decodeNullableSerializableElement(serialDesc, 1, StringSerializer.INSTANCE, areaDesc);
                    bits |= 2;
                }
                case 2 -> {
                    headline = (String) input.decodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, headline);
                    bits |= 4;
                }
                case 3 -> {
                    description = (String) input.decodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, description);
                    bits |= 8;
                }
                case 4 -> {
                    instruction = (String) input.decodeNullableSerializableElement(serialDesc, 4, StringSerializer.INSTANCE, instruction);
                    bits |= 16;
                }
                case 5 -> {
                    severity = (String) input.decodeNullableSerializableElement(serialDesc, 5, StringSerializer.INSTANCE, severity);
                    bits |= 32;
                }
                case 6 -> {
                    certainty = (String) input.decodeNullableSerializableElement(serialDesc, 6, StringSerializer.INSTANCE, certainty);
                    bits |= 64;
                }
                case 7 -> {
                    urgency = (String) input.decodeNullableSerializableElement(serialDesc, 7, StringSerializer.INSTANCE, urgency);
                    bits |= 128;
                }
                case 8 -> {
                    event = (String) input.decodeNullableSerializableElement(serialDesc, 8, StringSerializer.INSTANCE, event);
                    bits |= 256;
                }
                // An index outside 0..8 means the input does not match the descriptor.
                default -> throw new UnknownFieldException(idx);
            }
        }

        input.endStructure(serialDesc);
        // The constructor receives the presence bits so it can apply defaults and reject a missing
        // id.
        return new NwsAlertProperties(
                bits,
                id, areaDesc, headline, description, instruction, severity, certainty, urgency, event);
    }

    @Override
    public KSerializer[] childSerializers() {
        KSerializer sti = StringSerializer.INSTANCE;
        StringSerializer charSequenceSerialize = StringSerializer.INSTANCE;
        return new KSerializer[]{
                sti,
                BuiltinSerializersKt.getNullable(charSequenceSerialize),
                BuiltinSerializersKt.getNullable(charSequenceSerialize),
                BuiltinSerializersKt.getNullable(charSequenceSerialize),
                BuiltinSerializersKt.getNullable(charSequenceSerialize),
                BuiltinSerializersKt.getNullable(charSequenceSerialize),
                BuiltinSerializersKt.getNullable(charSequenceSerialize),
                BuiltinSerializersKt.getNullable(charSequenceSerialize),
                BuiltinSerializersKt.getNullable(charSequenceSerialize),
        };
    }
    static {
        // INSTANCE is assigned before the descriptor because the descriptor keeps a reference to
        // this serializer.
        INSTANCE = new NwsAlertPropertiesSerializer();
        // The element count 9 must equal the addElement calls below and the indices used in
        // serialize and deserialize.
        PluginGeneratedSerialDescriptor pluginDescriptor = new PluginGeneratedSerialDescriptor("com.zenvivan.data.model.NwsAlertProperties", INSTANCE, 9);
        // The second argument marks the element optional; only id must be present.
        pluginDescriptor.addElement("id", false);
        pluginDescriptor.addElement("areaDesc", true);
        pluginDescriptor.addElement("headline", true);
        pluginDescriptor.addElement("description", true);
        pluginDescriptor.addElement("instruction", true);
        pluginDescriptor.addElement("severity", true);
        pluginDescriptor.addElement("certainty", true);
        pluginDescriptor.addElement("urgency", true);
        pluginDescriptor.addElement("event", true);
        descriptor = pluginDescriptor;

    }

}
