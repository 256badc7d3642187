// The app's QR cipher: each character is mixed with the key's character at the same place (and the
// place itself), and written as four hex digits; decrypt undoes encrypt with the same key.
function mix(code, password, i) {
    return code ^ ((password.charCodeAt(i % password.length) + i * 31) & 0xFFFF);
}

function encrypt(plainText, password) {
    var out = "";
    for (var i = 0; i < plainText.length; i++) {
        out += ("000" + mix(plainText.charCodeAt(i), password, i).toString(16)).slice(-4);
    }
    return out;
}

function decrypt(encrypted, password) {
    var out = "";
    for (var i = 0; i * 4 < encrypted.length; i++) {
        out += String.fromCharCode(mix(parseInt(encrypted.substr(i * 4, 4), 16), password, i));
    }
    return out;
}
