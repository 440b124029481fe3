/*
 * JAXB adapter that compresses byte arrays with zlib deflate when writing XML and restores them
 * with inflate when reading. Each direction logs the sizes and a timestamp to standard output.
 */
package fr.meldator.irap.map;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class FitsAdapter extends XmlAdapter<byte[], byte[]> {

	@Override
	public byte[] marshal(byte[] data) throws Exception {
		Deflater deflater = new Deflater();
		deflater.setInput(data);
		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(data.length);
		
		// finish() must come before the loop. Without it the deflater keeps waiting for more input
		// and finished() never becomes true.
		deflater.finish();
		byte[] buffer = new byte[1024];
		while (!deflater.finished()) {
		    int count = deflater.deflate(buffer);
		    byteArrayOutputStream.write(buffer, 0, count);
		}
		byteArrayOutputStream.close();
		byte[] dataCompressed = byteArrayOutputStream.toByteArray();
		// end() frees the native zlib memory immediately instead of leaving it to garbage
		// collection.
		deflater.end();

		// Sizes are whole kilobytes from integer division, so anything under 1024 bytes prints as
		// 0.
		System.out.println("Original: " + data.length / 1024 + " Kb");
		System.out.println("Compressed: " + dataCompressed.length / 1024 + " Kb");
		
		System.out.println("End Marshalling " + new Date());
		
		return dataCompressed;
	}
	
	@Override
	public byte[] unmarshal(byte[] dataCompressed) throws Exception {
		// Decompression
		Inflater inflater = new Inflater();
		inflater.setInput(dataCompressed);
		
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(dataCompressed.length);
		
		byte[] buffer = new byte[1024];
		// Drains the output 1024 bytes at a time until the end of the deflate stream.
		while (!inflater.finished()) {
		    int count = inflater.inflate(buffer);
		    byteArrayOutputStream.write(buffer, 0, count);
		}
		
		byteArrayOutputStream.close();
		byte[] data = byteArrayOutputStream.toByteArray();
		inflater.end();
		
		System.out.println("Original: " + dataCompressed.length / 1024 + " Kb");
		System.out.println("Uncompressed: " + data.length / 1024 + " Kb");
		
		System.out.println("End UnMarshalling " + new Date());
		
		return data;
	}
}
